/*
 * Constants shared across the app. They cover the int codes 1 to 6, broadcast action strings, key
 * names for web-page extras, folders under external storage, cache key prefixes, upgrade levels,
 * interface settings and default image sizes. LOCAL_CACHE and the paths built from it are computed
 * once, when the class is first loaded.
 */
package com.telveno.pdmm.constants;

import android.os.Environment;

/**
 * 项目静态常量
 * 
 */
public class Constants {

	/**
	 * The values are distinct, 1 to 6, so a result can be told apart by its code alone.
	 */
	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_ADD = 2;
	public static final int REQUEST_EDIT = 3;
	public static final int REQUEST_SETTING = 4;
	public static final int REQUEST_LOGIN_TO_ACCOUNT_QUERY = 5;
	public static final int REQUEST_LOGIN_TO_SPEEDUP = 6;
	/**
	 * All four actions share one prefix. A sender and a receiver must use the same constant for a
	 * broadcast to match.
	 */
	public static final String BROADCAST_COUPON = "com.telveno.o2o.broadcast.coupon";
	public static final String BROADCAST_PRODUCT = "com.telveno.o2o.broadcast.product";
	public static final String BROADCAST_SESSION_EXPIRE = "com.telveno.o2o.broadcast.session.expire";
	public static final String BROADCAST_ORDER = "com.telveno.o2o.broadcast.order";
	
	public static final String WAP_KEY_TITLE = "title";
	public static final String WAP_KEY_URL = "url";
	
	/** 缓存  开始*/
	public static final String LOCAL_CACHE = Environment.getExternalStorageDirectory() + "/O2O";//应用程序缓存文件夹名称
	/**
	 * Both paths sit under LOCAL_CACHE, for example <external storage>/O2O/Apks.
	 */
	public static final String CACHE_APK = LOCAL_CACHE + "/Apks";//apk存放
	public static final String CACHE_CRASH = LOCAL_CACHE + "/Crashs";//程序异常Crash记录
	/**
	 * Measured in seconds: 60 * 60 = 3600.
	 */
	public static final int CACHE_INTERVAL = 60 * 60;//缓存一小时
	public static final String CACHE_INCOME = "income_";//收入缓存
	public static final String CACHE_ORDERREPORT = "orderReport_";//订单缓存
	public static final String CACHE_VISITREPORT = "visitReport_";//访问缓存
	/** 缓存  结束*/
	
	public static final int UPGRADE_NONEED = 0; //无需升级
	/**
	 * The levels rise from 0 (no upgrade) through 1 (hint) to 2 (forced), so a larger value means
	 * a stronger requirement.
	 */
	public static final int UPGRADE_HINT = 1; //提示升级
	public static final int UPGRADE_FORCE = 2; //强制
	
	/**
	 * Kept as the String "2", not as an int.
	 */
	public static final String PLATFORM_ANDROID = "2";

	/*** 接口请求密钥 ***/
	public static final String KEY = "YOUR_API_KEY";
	
	public static final String TOKEN = "YOUR_SAFE_KEY";
	
	public static final String ERROR_INTF_CODE = "o2o_SAFETY_ERROR";	

	public static final String LIMIT = "10";
	
	public static final int PHOTOCOUNTS = 12;
	
	public static final String COOKIE_PRE = "JSESSIONID=";
	
	
	/** 产品描述图片适配屏幕宽度 */
	public static int PRODUCT_DESC_IMAGE_WIDTH = 480;
	/** 产品适配屏幕宽度 */
	public static int IMAGE_WIDTH = 250;
	/** 产品适配屏幕高度 */
	public static int IMAGE_HEIGHT = 250;
	/** 产品列表适配屏幕宽度 */
	public static int IMAGE_WIDTH_SMALL = 80;
	/** 产品列表适配屏幕高度 */
	public static int IMAGE_HEIGHT_SMALL = 80;
	
	
}
