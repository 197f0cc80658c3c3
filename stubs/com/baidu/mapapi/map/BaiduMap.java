/*
 * Stand-in for Baidu Map SDK's BaiduMap (the map SDK is not served): the state of one MapView,
 * its status (centre and zoom) and whether it shows the device's location.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	private final MapView view;
	/** A new map shows the centre of Beijing until a status is set. */
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private boolean myLocationEnabled;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null && update.status != null && update.status.target != null) {
			status = update.status;
			view.invalidate();
		}
	}

	/**
	 * Only stored, unlike BaiduMap, which then shows its my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
