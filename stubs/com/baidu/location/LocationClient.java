/*
 * Stand-in for Baidu Location SDK's LocationClient (the location device is not served): start()
 * delivers one fix of the device's current position, posted on the main thread to the listeners
 * registered when it arrives, unless the client was stopped before. The current position is
 * setCurrentLocation's, the centre of Beijing until it is set.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static double currentLatitude = 39.915;
	private static double currentLongitude = 116.404;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	/** Where the stand-in device is. */
	public static void setCurrentLocation(double latitude, double longitude) {
		currentLatitude = latitude;
		currentLongitude = longitude;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Posts one fix of the static position whatever the option holds, whereas Baidu's client
	 * measures the position through GPS or network and can repeat fixes.
	 */
	public void start() {
		started = true;
		final BDLocation location = new BDLocation(currentLatitude, currentLongitude);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
