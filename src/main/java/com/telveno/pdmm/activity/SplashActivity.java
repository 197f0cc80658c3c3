/*
 * Shows a splash image, fetches the mall index configuration from the server, then decides where
 * to send the user. onCreate stops push work, shows any splash URL cached by an earlier launch,
 * and calls init. A successful init sets the session cookie, stores the base URLs in
 * MainApplication, caches the first image URL and runs the version check. Once no upgrade blocks,
 * goToActivity restarts push and either logs in with the saved user or, after a short delay, opens
 * the welcome page through the handler. Any load failure reveals a retry view whose button calls
 * init again.
 */
package com.telveno.pdmm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.android.pushservice.PushManager;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.qd.QdDetailActivity;
import com.telveno.pdmm.activity.user.NoStroeActivity;
import com.telveno.pdmm.activity.user.SelectStoreActivity;
import com.telveno.pdmm.activity.user.WelcomeActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.model.UsersPo;
import com.telveno.pdmm.model.ext.FirstLoginList;
import com.telveno.pdmm.model.ext.MallUserData;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.DownloadApkManager;
import com.telveno.pdmm.util.SharedPreferencesUtil;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class SplashActivity extends BaseActivity {

	@ViewInject(id = R.id.splashImag)
	ImageView splashImag;

	@ViewInject(id = R.id.tryView)
	LinearLayout tryView;
	@ViewInject(id = R.id.tryAgainBtn, click = "btnClick")
	Button tryAgainBtn;
	/**
	 * 闪屏页广告图片配置
	 */
	DisplayImageOptions options;

	private FirstLoginList firstLoginList;

	/**
	 * Created on the main thread, so message 1 from the background sleep thread in goToActivity
	 * runs goToWelcomeActivity on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				goToWelcomeActivity();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// 取消百度推送
		if (PushManager.isPushEnabled(MainApplication.getAppContext())) {
			PushManager.stopWork(MainApplication.getAppContext());
		}
		// 闪屏页广告图片配置
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.shangpin_picbg)
				.showImageOnFail(R.drawable.shangpin_picbg).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// On a first launch nothing is stored yet, so the image stays empty until the server
		// response arrives.
		String splash_url = new SharedPreferencesUtil(activity)
				.getSplashImgUrl();
		if (splash_url != null && splash_url.length() > 0) {
			ImageLoader.getInstance()
					.displayImage(splash_url, splashImag, options);
		}
		init();
	}

	/**
	 * Bound through the ViewInject click attribute on tryAgainBtn; hides the retry view and
	 * repeats the whole init request.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.tryAgainBtn:
			tryView.setVisibility(View.GONE);
			init();
			break;
		default:
			break;
		}
	}

	/**
	 * 从服务器加载首页配置数据
	 */
	private void init() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();

		AppRestClient.post("mallIndexServer!mallIndex", paramsMap,
				new AppResponseHandler<FirstLoginList>(FirstLoginList.class) {
					@Override
					public void onSuccess(FirstLoginList result) {
						if (result != null) {
							// A response without JSESSIONID is handled like a null response: a
							// toast and the retry view, with no navigation.
							if(result.JSESSIONID!=null){
								// The header goes on the shared client, so later requests such as
								// the login below carry this session.
								AppRestClient.getAsyncHttpClient().addHeader("Cookie", "JSESSIONID="+result.JSESSIONID);
								// Kept for goToWelcomeActivity, which passes it to the welcome
								// page as an extra.
								firstLoginList = result;
								MainApplication.getInstance().setRoot_url(firstLoginList.root_url);
								MainApplication.getInstance().setUpload_url(firstLoginList.upload_url);
								MainApplication.getInstance().setResource_url(firstLoginList.resource_url);
								
								if (result.imgs != null && result.imgs.size() > 0) {
									String splash_url = new SharedPreferencesUtil(activity)
											.getSplashImgUrl();
									// The server image is drawn only when nothing was cached,
									// because a cached one is already showing; the new URL is
									// still saved, so a changed image appears on the next launch.
									if (splash_url == null || splash_url.length() == 0) {
										ImageLoader.getInstance()
												.displayImage(
														SystemUtil.getFullImgPath(result.imgs
																.get(0).datavalue), splashImag,
														options);
									}
									new SharedPreferencesUtil(activity)
											.setSplashImgUrl(SystemUtil.getFullImgPath(result.imgs
													.get(0).datavalue));

								}
								if (result.version != null) {
									// In both callbacks a forced update ends the app by finishing
									// the splash, while a non-forced one continues to
									// goToActivity.
									DownloadApkManager mgr = new DownloadApkManager(
											activity, result.version,
											new DownloadApkManager.DownloadApkManagerListener() {
												@Override
												public void onUpdate(
														boolean isForced) {
													if (isForced) {
														activity.finish();
													} else {
														goToActivity();
													}
												}

												@Override
												public void onCancel(
														boolean isForced) {
													if (isForced) {
														activity.finish();
													} else {
														goToActivity();
													}
												}
											});
									// Only the UPGRADE_NONEED result navigates here; any other
									// result leaves navigation to the listener callbacks.
									if(mgr.checkAppVersion()==Constants.UPGRADE_NONEED){
										goToActivity();
									}
								} else {
									goToActivity();
								}
							}else{
								ToastUtil.showShort(activity, "数据加载失败,请重试");
								tryView.setVisibility(View.VISIBLE);
							}
						}else{
							ToastUtil.showShort(activity, "数据加载失败,请重试");
							tryView.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
						tryView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Reached only after init succeeds; a saved user goes straight to login, otherwise the welcome
	 * page opens.
	 */
	private void goToActivity() {
		// 启动百度推送服务
		PushManager.startWork(MainApplication.getAppContext(),
				0,
				CommUtil.getMetaValue(getApplicationContext(), "api_key"));

		// 检测是否有保存的用户信息
		UsersPo userPo = new SharedPreferencesUtil(activity).getUser();
		if (userPo != null) {
			// 如果有保存的用户信息，直接登录
			login(userPo);
		} else {
			// 如果没有保存的，进入欢迎页面
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The finally block sends message 1 even if the sleep is interrupted, so
						// the welcome page always opens.
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						handler.sendEmptyMessage(1);
					}
				}

			}).start();
		}
	}

	@SuppressLint("NewApi")
	private void login(UsersPo userPo) {
		// Logs in again with the account, password and channelId saved from an earlier session.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("account", userPo.account);
		paramsMap.put("password", userPo.password);
		paramsMap.put("channelId", userPo.channelId);

		AppRestClient.post("merchantUserServer!login", paramsMap,
				new AppResponseHandler<MallUserData>(MallUserData.class) {
					@Override
					public void onSuccess(MallUserData result) {
						if (result != null) {
							MainApplication.getInstance().setMallUserData(result);

							// 判断是否有店铺：noStore:1,无店铺;0,有店铺
							Intent intent;
							if(result.noStore == 1){
								intent = new Intent(activity, NoStroeActivity.class);
							}else{
								// 有店铺 判断店铺数量 stores（stores !=null and stores.size > 1）
								if (result.stores.size() > 1) {
									// 如果店铺不止一个，查找默认店铺，找不到则跳到选店铺页面
									String store_id = new SharedPreferencesUtil(activity).getDefaultMallStoreId();
									boolean isExistFlag = false;
									for(MallStore mallStore : result.stores){
										if(store_id.equals(mallStore.store_id)){
											isExistFlag = true;
											MainApplication.getInstance().setDefaultMallStore(mallStore);
											break;
										}
									}
									if(isExistFlag){
										intent = new Intent(activity, MainActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										// A non-empty SystemUtil.order_id opens QdDetailActivity
										// on top of MainActivity, so Back from the detail returns
										// to the main page; the early return skips the single
										// startActivity below.
										if(!"".equals(SystemUtil.order_id)){
											Intent intent2 = new Intent(activity, QdDetailActivity.class);
											Intent[] intents = {intent, intent2};
											startActivities(intents);
											activity.finish();
											return;
										}
									}else{
										// No stored default matches any returned store, so the
										// user must pick one.
										intent = new Intent(activity, SelectStoreActivity.class);
									}
								} else {
									// 如果店铺只有一个，直接跳到首页
									intent = new Intent(activity, MainActivity.class);
									if(!"".equals(SystemUtil.order_id)){
										Intent intent2 = new Intent(activity, QdDetailActivity.class);
										Intent[] intents = {intent, intent2};
										startActivities(intents);
										activity.finish();
										return;
									}
								}
							}
							if(intent != null){
								startActivity(intent);
							}
							// Finishing removes the splash from the back stack after every
							// successful route.
							activity.finish();
						} else {
							// A null result or a failed login both fall back to the welcome page
							// instead of showing the retry view.
							goToWelcomeActivity();
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						goToWelcomeActivity();
					}

				});

	}

	/**
	 * 进入欢迎页面
	 */
	private void goToWelcomeActivity() {
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra("firstLoginList", firstLoginList);
		startActivity(intent);
		activity.finish();
	}
}
