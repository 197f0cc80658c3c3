/*
 * Stand-in for ShareSDK's ShareSDK (the sharing service is not served): the stand-in shares
 * through Android's own share sheet, which needs no set-up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here, while ShareSDK's initSDK sets up the sharing platforms.
	 */
	public static void initSDK(Context context) {
	}
}
