/*
 * Stand-in for Baidu Map SDK's SDKInitializer (the map SDK is not served): the stand-in map and
 * geocoder need no set-up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty here; Baidu's initialize sets up the map engine before any MapView is made.
	 */
	public static void initialize(Context context) {
	}
}
