/*
 * Stores and reads a few app settings in the private SharedPreferences file "setting": a splash
 * image URL, the saved login account and password with an optional channelId, and a default store
 * id. Each method opens the file through the held Context and writes with commit, which saves
 * synchronously before returning. Getters return an empty string when a key is absent.
 */
package com.telveno.pdmm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telveno.pdmm.model.UsersPo;

/** 
 * SharedPreferences辅助类
 */
public class SharedPreferencesUtil {
	/**
	 * Every read and write goes through this Context. The keys are the same for all instances, so
	 * separate instances see the same stored values.
	 */
	private Context mContext;
	
	private final String SPLASH_URL;
	
	private final String ACCOUNT;
	private final String PASSWORD;
	
	private final String STORE_ID;

	public SharedPreferencesUtil(Context context) {
		SPLASH_URL = "splash_url";
		ACCOUNT = "account";
		PASSWORD = "password";
		STORE_ID = "store_id";
		mContext = context;
	}

	/**
	 * 存储启动图url
	 * @param splash_url
	 */
	public void setSplashImgUrl(String splash_url) {
		SharedPreferences splashInfo = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		splashInfo.edit().putString(SPLASH_URL,splash_url).commit();
	}
	/**
	 * 获取启动图url
	 * @return
	 */
	public String getSplashImgUrl(){
		SharedPreferences splashInfo = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return splashInfo.getString(SPLASH_URL,"");
	}

	/**
	 * 保存用户信息
	 */
	public void setUser(String account,String password) {
		SharedPreferences spInfo = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		spInfo.edit().putString(ACCOUNT,account).putString(PASSWORD, password).commit();
	}
	/**
	 * 保存用户信息及channelId
	 */
	public void setUser(String account,String password,String channelId) {
		SharedPreferences spInfo = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		spInfo.edit().putString(ACCOUNT,account).putString(PASSWORD, password).putString("channelId", channelId).commit();
	}
	/**
	 * 获取用户信息
	 * @return
	 */
	public UsersPo getUser(){
		// Returns null unless both account and password are non-empty. channelId is copied even
		// when it is empty.
		SharedPreferences spInfo = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String account = spInfo.getString(ACCOUNT,"");
		String password = spInfo.getString(PASSWORD,"");
		String channelId = spInfo.getString("channelId","");
		UsersPo usersPo = null;
		if(!account.equals("")&&!password.equals("")){
			usersPo = new UsersPo();
			usersPo.account = account;
			usersPo.password = password;
			usersPo.channelId = channelId;
		}
		return usersPo;
	}
	/**
	 * 删除用户信息
	 */
	public void deleteUser() {
		// channelId is not removed, so a later two-argument setUser makes the old channelId appear
		// again in getUser.
		SharedPreferences spInfo = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		spInfo.edit().remove(ACCOUNT).remove(PASSWORD)
		.commit();
	}
	/**
	 * 设置默认商圈
	 * @param store_id
	 */
	public void setDefaultMallStoreId(String store_id) {
		SharedPreferences splashInfo = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		splashInfo.edit().putString(STORE_ID,store_id).commit();
	}
	/**
	 * 获取默认商圈
	 * @return
	 */
	public String getDefaultMallStoreId(){
		SharedPreferences splashInfo = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return splashInfo.getString(STORE_ID,"");
	}
	public void deleteDefaultMallStoreId(){
		SharedPreferences splashInfo = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		splashInfo.edit().remove(STORE_ID).commit();
	}
	
	
	
}
