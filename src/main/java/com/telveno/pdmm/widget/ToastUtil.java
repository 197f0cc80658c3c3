package com.telveno.pdmm.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Each call builds and shows a new Toast. Call it from a thread with a Looper, normally the main
 * thread.
 */
public class ToastUtil {

	/**
	 * 显示短时间的Toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示短时间的Toast
	 * 
	 * @param context
	 * @param resId
	 */
	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长时间的Toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示长时间的Toast
	 * 
	 * @param context
	 * @param resId
	 */
	public static void showLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
