/*
 * Static helpers shared across the app: a global double-tap guard, date and MIME formatting,
 * manifest meta-data and version lookups, storage checks and folder cleanup, clipboard copy, money
 * validation, and resolving a picked image Uri to a file path. The only shared state is
 * lastClickTime, used by isFastDoubleClick. getImageAbsolutePath delegates content-provider
 * queries to getDataColumn.
 */
package com.telveno.pdmm.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.telveno.pdmm.application.MainApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class CommUtil {

	/** 上一次有效点击的时间 */
	private static long lastClickTime;

	/**
	 * 是否为快速重复点击（与上一次有效点击相隔不到500毫秒）
	 */
	public static boolean isFastDoubleClick() {
		// Uptime is used rather than wall-clock time, so changing the system clock can't distort
		// the interval.
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastClickTime;
		// Only an accepted click updates lastClickTime. With clicks at 1000, 1300 and 1600 ms, the
		// second is rejected and the third accepted, because 600 ms have passed since 1000. The
		// guard is global, so a tap on one button also blocks a quick tap on another.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 格式化时间，如 2016-05-20 14:30
	 * @param time 毫秒
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(long time) {
		// A new formatter per call means no SimpleDateFormat is shared between threads; the
		// device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 读取AndroidManifest中application下的meta-data
	 * @return 不存在时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				// Numeric meta-data values come back in their toString form.
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取本应用的versionCode，取不到时返回0
	 */
	public static int getVersionCode() {
		Context context = MainApplication.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 根据文件扩展名取MIME类型，apk为安装包类型，未知类型返回通配类型
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dotIndex = name.lastIndexOf(".");
		if (dotIndex < 0) {
			return "*/*";
		}
		// The extension is lower-cased first, so photo.JPG is looked up as jpg.
		String end = name.substring(dotIndex + 1).toLowerCase(Locale.US);
		if ("apk".equals(end)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		return type == null ? "*/*" : type;
	}

	/**
	 * 删除文件夹下的所有文件（含子文件夹），文件夹本身保留
	 * @param path 文件夹路径
	 */
	public static void delAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are emptied first because File.delete fails on a non-empty directory.
				delAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/**
	 * 复制文本到剪贴板
	 */
	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	/**
	 * 是否为合法金额：不小于0，整数部分无多余的前导0，最多两位小数，如 0、12、12.5、12.50
	 */
	public static boolean isMoney(String str) {
		// 0.5 and 100 pass; 01, 12., .5, 12.345 and -1 fail.
		return str != null && Pattern.matches("^(0|[1-9]\\d*)(\\.\\d{1,2})?$", str);
	}

	/**
	 * 根据相册/文件选择返回的Uri取图片在本地的绝对路径
	 * @return 取不到时返回null
	 */
	@SuppressLint("NewApi")
	public static String getImageAbsolutePath(Context context, Uri imageUri) {
		if (context == null || imageUri == null) {
			return null;
		}
		// The SDK check comes first because DocumentsContract exists only from API 19; other Uris
		// are handled by scheme below.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, imageUri)) {
			String authority = imageUri.getAuthority();
			String docId = DocumentsContract.getDocumentId(imageUri);
			if ("com.android.externalstorage.documents".equals(authority)) {
				// 外部存储：primary:DCIM/xxx.jpg
				String[] split = docId.split(":");
				// A docId such as primary:DCIM/a.jpg becomes the external storage path plus
				// /DCIM/a.jpg; other volumes fall through to null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// 媒体库：image:123
				String[] split = docId.split(":");
				Uri contentUri = null;
				// image:123 selects the images table and queries _ID 123; an unknown prefix leaves
				// contentUri null, so the method returns null.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length > 1) {
					return getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?",
							new String[] { split[1] });
				}
			}
		} else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
			if ("com.google.android.apps.photos.content".equals(imageUri.getAuthority())) {
				// For this authority the last path segment is returned directly, with no query.
				return imageUri.getLastPathSegment();
			}
			return getDataColumn(context, imageUri, null, null);
		} else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
			return imageUri.getPath();
		}
		return null;
	}

	/**
	 * 查询内容提供者中文件的_data列（本地路径）
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column };
		try {
			// A query failure is printed and gives null; the cursor is closed on every path.
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
