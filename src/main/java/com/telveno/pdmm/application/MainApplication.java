/*
 * Holds process-wide state for the app. onCreate runs once when the process starts: it stores the
 * instance and application context in statics, installs the crash handler, measures the screen,
 * configures the image loader and builds a location client. Other code reaches this state through
 * getInstance() or getAppContext(), which return null until onCreate has run. The user's data, a
 * pending order, a parameter map and a product group live only in memory here. logout clears them,
 * and logoutAccount also removes the saved user and the default store id. Activities are kept in
 * one static list so they can all be finished together.
 */
package com.telveno.pdmm.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.telveno.pdmm.R;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.model.ext.MallUserData;
import com.telveno.pdmm.model.ext.SubmitOrder;
import com.telveno.pdmm.util.ACache;
import com.telveno.pdmm.util.ChoosePicturesUtils;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.LogUtil;
import com.telveno.pdmm.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * 应用程序相关
 *
 */
public class MainApplication extends Application {

	/**
	 * These are defaults until onCreate overwrites them with the real display size.
	 * initImageLoader reads screenWidth, so calling it before that measurement caches images at
	 * 480.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 800;

	private LocationClient mLocationClient;

	/** 应用程序实例 */
	private static MainApplication instance;
	
	/**
	 * This list is static and shared by every caller. finishActivity removes entries while holding
	 * a lock on the list, and finishAllActivity finishes entries without removing them.
	 */
	private static List<Activity> activityList = new LinkedList<Activity>();
	
	 /** 应用程序上下文 */
	private static Context context;
    
    private String root_url;
	private String upload_url;
	private String resource_url;
	
	/**
	 * Null until setMallUserData is called, and null again after logout. The store methods below
	 * read and change this object directly.
	 */
	private MallUserData mallUserData;
	private SubmitOrder submitOrder;
	private Map<String, Object> paramMap;
	private PtProductGroup ptProductGroup;
	
	private String channelId;
	
	//数据缓存
	private ACache aCache ;
  

    /** 获取当前应用程序的实例 */
    public static MainApplication getInstance() {
        return instance;
    }
    
    /**
	 * 初始化ImageLoader
	 */
	public static void initImageLoader(Context context) {
		// Used as both the maximum width and the maximum height of images decoded for the memory
		// cache. On a screen 1080 wide, cached bitmaps are capped at 1080x1080.
		int imageWidthHeight = screenWidth;
		// RGB_565 stores 2 bytes per pixel. IN_SAMPLE_INT shrinks large images by a whole-number
		// factor while decoding. One placeholder drawable covers loading, empty URIs and failures.
		DisplayImageOptions options = new DisplayImageOptions.Builder() //
				.showImageOnLoading(R.drawable.shangpin_picbg)
				.showImageForEmptyUri(R.drawable.shangpin_picbg)
				.showImageOnFail(R.drawable.shangpin_picbg).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes and evicts by use frequency. The
		// disk cache holds up to 50 MB or 100 files, named by the MD5 of each URI. Three threads
		// load images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(imageWidthHeight, imageWidthHeight)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You
																				// can
																				// pass
																				// your
																				// own
																				// memory
																				// cache
																				// implementation
																				// 你可以通过自己的内存缓存实现
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(options).writeDebugLogs().build();
		// ImageLoader is a singleton and must be initialised before any image is displayed.
		ImageLoader.getInstance().init(config);
	}


   
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the steps that follow, and anything they trigger, can already reach
        // getInstance() and getAppContext().
        instance = this;
        context = getApplicationContext();

        aCache = ACache.get(context);
      
    	// 全局捕获异常
        CrashHandler crashCatch = CrashHandler.getInstance();
        crashCatch.init(this);
        
		// 获得屏幕宽高
		screenWidth = ((WindowManager) getApplicationContext().getSystemService(
	                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		screenHeight = ((WindowManager) getApplicationContext().getSystemService(
		                Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		// Runs after the screen size has been read, so the image loader gets the real width.
		initImageLoader(getApplicationContext()); // 图片加载器
		
		LogUtil.initLevel(context, LogUtil.NONE);
		
		//初始化百度地图SDK
		SDKInitializer.initialize(getApplicationContext());  
		// The map SDK is initialised before the client is created. The client is only configured
		// here and does not start until startBaiduLocation.
		mLocationClient = new LocationClient(this);
		
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		// Turns on GPS, asks for full address details ("all") and requests results in the "bd09ll"
		// coordinate type.
		option.setOpenGps(true); 
	    option.setAddrType("all"); 
	    option.setCoorType("bd09ll"); 
	    mLocationClient.setLocOption(option);
    }

	public ACache getaCache() {
		return aCache;
	}

	public LocationClient getLocationClient() {
		return mLocationClient;
	}
	
	/**
	 * Registers the listener and then starts the client. To stop, pass the same listener object to
	 * stopBaiduLocation so that it gets unregistered.
	 */
	public void startBaiduLocation(BDLocationListener baiduLocationListener) {
		mLocationClient.registerLocationListener(baiduLocationListener); // 注册监听函数
        mLocationClient.start();
    }
	public void stopBaiduLocation(BDLocationListener baiduLocationListener) {
		mLocationClient.unRegisterLocationListener(baiduLocationListener); // 注销监听函数
        mLocationClient.stop();
    }
	
	/**
	 * 获取应用程序的上下文对象
	 */
	public static Context getAppContext() {
		return context;
	}
	
	
	

	public MallUserData getMallUserData() {
		return mallUserData;
	}
	/**
	 * When there is exactly one store, it becomes the default and its id is saved. With zero or
	 * several stores, no default is chosen here.
	 */
	public void setMallUserData(MallUserData mallUserData) {
		this.mallUserData = mallUserData;
		if(mallUserData.stores != null && mallUserData.stores .size() == 1 ){
			setDefaultMallStore(mallUserData.stores.get(0));
		}
	}
	
	/**
	 * When noStore is 1, the user is treated as having no store list yet. A new list is created
	 * holding this store, noStore becomes 0, and the user's company is copied from the store.
	 * Otherwise the store is appended to the existing list. If isDefault is true, the store also
	 * becomes the saved default.
	 */
	public void addMallStore(MallStore mallStore, boolean isDefault) {
		if(mallUserData.noStore == 1){
			mallUserData.noStore = 0;
			List<MallStore> stores = new ArrayList<MallStore>();
			stores.add(mallStore);
			mallUserData.stores = stores;
			mallUserData.company = mallStore.company;
		}else{
			mallUserData.stores.add(mallStore);
		}
		if (isDefault) {
			setDefaultMallStore(mallStore);
		}
	}
	
	/**
	 * Makes the store the default, then replaces the list entry that has the same store_id. If no
	 * id matches, the list is left unchanged. A null argument does nothing.
	 */
	public void updateMallStore(MallStore mallStore) {
		if(mallStore != null){
			setDefaultMallStore(mallStore);
			for (int i = 0; i < mallUserData.stores.size(); i++) {
				if (mallUserData.stores.get(i).store_id.equals(mallStore.store_id)) {
					mallUserData.stores.set(i,mallStore);
					break;
				}
			}
		}
	}
	
	/**
	 * Keeps the default in memory and also writes its id to shared preferences. The id survives a
	 * restart, but mallUserData does not.
	 */
	public void setDefaultMallStore(MallStore mallStore) {
		mallUserData.defaultMallStore =  mallStore;
		new SharedPreferencesUtil(context).setDefaultMallStoreId(mallStore.store_id);
	}
	
	/**
	 * Clears the in-memory session data and deletes picture files. It keeps the saved user and the
	 * default store id; logoutAccount removes those as well.
	 */
	public void logout(){
		if(mallUserData!=null){
			mallUserData = null;
		}
		deletePtProductGroup();
		deleteSubmitOrder();
		deleteParamMap();
		delAllFile();
	}
	
	public void logoutAccount(){
		logout();
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
		sharedPreferencesUtil.deleteUser();
		sharedPreferencesUtil.deleteDefaultMallStoreId();
	}
	/**
	 * 删除文件夹
	 */
	public void delAllFile() {
		// Deletion runs on a new thread, so logout returns before the files are gone. Any
		// exception is only printed, so the caller gets no failure signal.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File saveDir = new File(ChoosePicturesUtils.SDCARD_ROOT_PATH,
							"O2O/Pictures");
					if (saveDir.exists()) {
						CommUtil.delAllFile(saveDir.getAbsolutePath());// 删除原图
					}
				}catch (Exception e) {
						e.printStackTrace();
				}
				
			}
		}).start();
	}
	public Map<String, Object> getParamMap() {
		return paramMap;
	}
	
	public void setParamMap(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}
	
	public void deleteParamMap() {
		if(paramMap != null){
			paramMap = null;
		}
	}
	
	public PtProductGroup getPtProductGroup() {
		return ptProductGroup;
	}
	public void setPtProductGroup(PtProductGroup ptProductGroup) {
		this.ptProductGroup = ptProductGroup;
	}
	public void deletePtProductGroup() {
		if(ptProductGroup != null){
			ptProductGroup = null;
		}
	}
	
	public SubmitOrder getSubmitOrder() {
		return submitOrder;
	}
	public void setSubmitOrder(SubmitOrder submitOrder) {
		this.submitOrder = submitOrder;
	}
	public void deleteSubmitOrder() {
		if(submitOrder != null){
			submitOrder = null;
		}
	}
	
    /**
     * None of the three URLs is set in this class. Each stays null until its setter is called.
     */
    public  String getRoot_url() {
		return root_url;
	}
	public  void setRoot_url(String root_url) {
		this.root_url = root_url;
	}
	public  String getUpload_url() {
		return upload_url;
	}
	public  void setUpload_url(String upload_url) {
		this.upload_url = upload_url;
	}
	public  String getResource_url() {
		return resource_url;
	}
	public  void setResource_url(String resource_url) {
		this.resource_url = resource_url;
	}
	
	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every tracked activity but leaves each one in the list until finishActivity is
	 * called for it.
	 */
	public void finishAllActivity(){
		for (Activity activity : activityList) {
			activity.finish();
		}
	}
	public static void finishActivity(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}
	
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	} 
  
}
