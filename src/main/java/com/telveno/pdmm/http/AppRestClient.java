/*
 * Sends every service call as a POST to one endpoint through a single shared AsyncHttpClient. The
 * service code picks the operation; the parameter map gets platform and store id entries added, is
 * serialized to JSON, encrypted with a key derived from the service code, and wrapped with the
 * code in a JSON envelope.
 */
package com.telveno.pdmm.http;

import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.util.AESHelper;
import com.telveno.pdmm.util.LogUtil;
import com.telveno.pdmm.util.MD5;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class AppRestClient {
	private static final String LOG_TAG = "AppRestClient";
	private static final String BASE_URL = "http://api.shop.example:9090/services/phoneDataInterface"; 
	/**
	 * One static client is shared by all requests; the static block sets its timeout to 10000 ms
	 * once.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(10000);
	}

	public static AsyncHttpClient getAsyncHttpClient() {
		return client;
	}

	public static void post(String serviceCode, Map<String, Object> params,  
			AsyncHttpResponseHandler responseHandler) {
		HttpEntity entity = paramsToJsonEntity(serviceCode, params);
		// The relative path is empty, so every call goes to BASE_URL and only serviceCode in the
		// body tells operations apart.
		client.post(null, getAbsoluteUrl(""), entity, null, responseHandler);
	}
	
	public static void post(RequestParams params,  
			AsyncHttpResponseHandler responseHandler) {
		client.post(null, getAbsoluteUrl(""), params, responseHandler); 
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
	
	/**
	 * 将参数加密后封装为Json请求实体
	 * @param serviceCode
	 * @param params
	 * @return httpEntity
	 */
	private static HttpEntity paramsToJsonEntity(String serviceCode, Map<String, Object> params) {
		if (params != null) {
			// Entries are added to the caller's own map, so the map passed in comes back changed.
			params.put("platform", Constants.PLATFORM_ANDROID);
		}
		// store_id is added only when a user with a default store is loaded; otherwise the request
		// has no store_id.
		if(params != null && MainApplication.getInstance().getMallUserData() != null && 
				MainApplication.getInstance().getMallUserData().defaultMallStore != null)
			params.put("store_id", MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);
		
		HttpEntity httpEntity = null;
		// A LinkedHashMap keeps serviceCode ahead of data in the serialized envelope.
		Map<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("serviceCode", serviceCode);
		Gson gson = new Gson();
		String paramsString = gson.toJson(params);
		// The key is md5for16 of the service code, so each service encrypts with its own key.
		requestMap.put("data", AESHelper.encrypt(paramsString, MD5.md5for16(serviceCode)));

		String requestString = gson.toJson(requestMap);
		LogUtil.d(LOG_TAG, requestString);
		try {
			// If building the entity fails, null is returned and still handed to client.post.
			httpEntity = new StringEntity(requestString, HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpEntity;
	}
}
