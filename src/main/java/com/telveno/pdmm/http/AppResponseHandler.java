/*
 * Turns text HTTP responses into typed callbacks for callers of the app's REST client. The body is
 * parsed as a JSON object whose error_code, error_msg and result fields fill a ServiceResult, and
 * code 0 leads to onSuccess while other codes lead to onFailure. Handlers built without a result
 * class skip the result field and report success with null. An optional loading dialog opens in
 * onStart and closes in onFinish. Transport failures, unparsable bodies and result conversion
 * errors map to local negative codes with fixed messages.
 */
package com.telveno.pdmm.http;

import android.content.Context;
import android.content.Intent;

import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.util.LogUtil;
import com.telveno.pdmm.widget.CustomLoading;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.protocol.HTTP;

public abstract class AppResponseHandler<T> extends TextHttpResponseHandler {
	private static final String LOG_TAG = "AppResponseHandler";
	/**
	 * Local codes passed to onFailure for failures found on the client, each paired with a message
	 * by getErrorMsg.
	 */
	private static final int ERROR_CODE_NET = -999;
	private static final int ERROR_CODE_JSON_PARSE = -777;
	private static final int ERROR_CODE_FROM_JSON_TO_OBJECT = -888;
	private Class<T> classOfT;
	/**
	 * True when no result class is given; success is then reported as onSuccess(null).
	 */
	boolean isResultNull = true;
	private CustomLoading customLoading;
	
	public AppResponseHandler() {
		super();
		isResultNull = true;
	}
	
	public AppResponseHandler(Context context) {
		super();
		isResultNull = true;
		customLoading = new CustomLoading(context);
	}

	public AppResponseHandler(Class<T> classOfT, String encoding) {
		super(encoding);
		this.classOfT = classOfT;
		isResultNull = false;
	}

	public AppResponseHandler(Class<T> classOfT) {
		this(classOfT, HTTP.UTF_8);
		isResultNull = false;
	}
	
	public AppResponseHandler(Context context, Class<T> classOfT) {
		this(classOfT, HTTP.UTF_8);
		isResultNull = false;
		customLoading = new CustomLoading(context);
	}

	/**
	 * The loading dialog is created only when the flag is true; otherwise onStart and onFinish
	 * show nothing.
	 */
	public AppResponseHandler(Context context, Class<T> classOfT, boolean isCustomLoading) {
		this(classOfT, HTTP.UTF_8);
		isResultNull = false;
		if (isCustomLoading) {
			customLoading = new CustomLoading(context);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (customLoading != null) {
			customLoading.showDialog();
		}
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		if (customLoading != null) {
			customLoading.closeDialog();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		LogUtil.d(LOG_TAG, responseString);
		Gson gson = new Gson();
		ServiceResult<T> serviceResult = new ServiceResult<T>();
		try {
			// A body that is not a JSON object throws here and ends in the catch at 230 with code
			// -777.
			JsonObject jsonObject = new JsonParser().parse(responseString).getAsJsonObject();
			// Without an error_code field the default -1 stays, so a body like {"result":{}} goes
			// to onFailure(-1, null).
			if (jsonObject.has(ServiceResult.Key_Code)) {
				JsonElement errorCodeJsonElement = jsonObject
						.get(ServiceResult.Key_Code);
				serviceResult.error_code = errorCodeJsonElement.getAsInt();
			}
			if (jsonObject.has(ServiceResult.Key_Message)) {
				JsonElement errorMsgJsonElement = jsonObject
						.get(ServiceResult.Key_Message);
				serviceResult.error_msg = errorMsgJsonElement.getAsString();
			}
			
			// -105: 会话过期，发送广播
			if (serviceResult.error_code == -105) {
				Intent intent=new Intent();
				intent.setAction("com.telveno.o2o.broadcast.session.expire");
				MainApplication.getAppContext().sendBroadcast(intent);
			}else if(isResultNull){
				if (serviceResult.error_code == 0) {
					AppResponseHandler.this.onSuccess(null);
				} else {
					AppResponseHandler.this.onFailure(serviceResult.error_code, serviceResult.error_msg);
				}
			}else {
				if (serviceResult.error_code == 0) {
					// With code 0 and no result field, onSuccess receives null.
					if (jsonObject.has(ServiceResult.Key_Result)) {
						JsonElement resultJsonElement = jsonObject
								.get(ServiceResult.Key_Result);
						try {
							T result = gson.fromJson(resultJsonElement, classOfT);
							serviceResult.result = result;
						} catch (JsonSyntaxException e) {
							// The return keeps onSuccess from also running after this failure.
							AppResponseHandler.this.onFailure(ERROR_CODE_FROM_JSON_TO_OBJECT, getErrorMsg(ERROR_CODE_FROM_JSON_TO_OBJECT));
							return;
						}
					}
					AppResponseHandler.this.onSuccess(serviceResult.result);
				} else {
					AppResponseHandler.this.onFailure(serviceResult.error_code, serviceResult.error_msg);
				}
			}
		} catch(Exception e) {
			AppResponseHandler.this.onFailure(ERROR_CODE_JSON_PARSE, getErrorMsg(ERROR_CODE_JSON_PARSE));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		// The status code, body and throwable are dropped, so every transport failure is reported
		// the same way.
		AppResponseHandler.this.onFailure(ERROR_CODE_NET, getErrorMsg(ERROR_CODE_NET));
	}

	private String getErrorMsg(int errorCode) {
		String errorMsg;
		switch (errorCode) {
			case ERROR_CODE_NET:
				errorMsg = "网络连接失败，请稍后重试";
				break;
			case ERROR_CODE_JSON_PARSE:
				errorMsg = "对象解析失败";
				break;
			case ERROR_CODE_FROM_JSON_TO_OBJECT:
				errorMsg = "对象转换失败";
				break;
			default:
				errorMsg = "未知错误";
				break;
		}
		return errorMsg;
	}

	public abstract void onSuccess(final T result);
	public abstract void onFailure(int errorCode, String errorMsg);

}
