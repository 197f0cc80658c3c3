/*
 * Stand-in for Baidu Map SDK's GeoCoder (the geocoding server is not served): a reverse lookup
 * answers its listener on the main thread with the point it was given, its address being the
 * point's coordinates as text; with no point the answer is RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns nothing in this stub; the SDK's reverseGeoCode returns a boolean telling whether the
	 * request was sent.
	 */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng p = option.location;
		final ReverseGeoCodeResult result;
		if (p == null) {
			result = new ReverseGeoCodeResult(null, null);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result = new ReverseGeoCodeResult(
					String.format(Locale.US, "%.6f, %.6f", p.latitude, p.longitude), p);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// a destroyed geocoder tells nobody
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
