/*
 * Stand-in for Baidu Push's PushManager (the push server is not served): it binds to no server
 * and only keeps, in the app's preferences, whether push work is on and with which api key.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
	}

	/**
	 * Nothing follows, whereas Baidu Push later reports the bind result to the app's push
	 * receiver.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		prefs(context).edit().putBoolean("enabled", true).putString("api_key", apiKey).apply();
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("enabled", false).apply();
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("enabled", false);
	}
}
