/*
 * Base screen for activities built on FinalActivity: it hides the title bar, keeps a self
 * reference and can block key handling through a flag. It shows and hides an optional
 * loading_layout view. It asks MainActivity to switch tabs by broadcasting the "setCurrentTab"
 * action with a radio button id. It opens a share panel whose image is a logo PNG cached on the SD
 * card. Subclasses set their layout after super.onCreate, because the no-title request has to come
 * before any content is set.
 */
package com.telveno.pdmm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.telveno.pdmm.R;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.util.CommUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.FinalActivity;

public class BaseActivity extends FinalActivity {

	protected Activity activity;

	/**
	 * When false, onKeyDown consumes every key, not only Back, and nothing reaches the default
	 * handling.
	 */
	protected boolean isKeyBackValidate = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects feature requests once content
		// exists; subclasses therefore set their layout after calling super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity = this;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	public boolean isKeyBackValidate() {
		return isKeyBackValidate;
	}

	public void setKeyBackValidate(boolean isKeyBackValidate) {
		this.isKeyBackValidate = isKeyBackValidate;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return isKeyBackValidate ? super.onKeyDown(keyCode, event) : false;
	}

	protected void onStart() {
		super.onStart();
	}

	/** 开始加载数据loading */
	protected void startLoading() {
		// Does nothing when the current layout has no loading_layout view, so screens without one
		// can still call this; stopLoading mirrors it and only hides a visible view.
		View loading_layout = findViewById(R.id.loading_layout);
		if (null != loading_layout
				&& loading_layout.getVisibility() == View.GONE) {
			loading_layout.setVisibility(View.VISIBLE);
		}
	}

	/** 取消加载数据loading */
	protected void stopLoading() {
		View loading_layout = findViewById(R.id.loading_layout);
		if (null != loading_layout
				&& loading_layout.getVisibility() == View.VISIBLE) {
			loading_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Broadcasts the tab change, then brings MainActivity forward: CLEAR_TOP finishes the
	 * activities above an existing MainActivity, and SINGLE_TOP reuses that instance instead of
	 * creating a new one.
	 */
	protected void selectMainMenu(int menuId) {
		Intent intent = new Intent();
		intent.setAction("setCurrentTab");
		intent.putExtra("id", menuId);
		sendBroadcast(intent);

		Intent mainIntent = new Intent(BaseActivity.this, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(mainIntent);
	}

	/**
	 * Only switches the tab while the caller stays in front; menuId is a radio button id, and 0 is
	 * ignored by the receiver.
	 */
	protected void selectMainMenuBroadcast(int menuId) {
		Intent intent = new Intent();
		intent.setAction("setCurrentTab");
		intent.putExtra("id", menuId);
		sendBroadcast(intent);
	}

	/**
	 * 分享功能
	 * 
	 * @param url
	 *            分享链接
	 * @param title
	 *            标题
	 * @param shareContent
	 *            分享文本
	 */
	protected void showShare(final String url, String title,
			final String shareContent) {
		// The SDK is initialised on every share, before the OnekeyShare panel is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(shareContent);
		// 分享图片
		oks.setImagePath(getLogoPaht());
		oks.setUrl(url);
		// comment是对这条分享的评论
		oks.setComment(shareContent);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// 定制微博分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Only SinaWeibo text is rewritten; other platforms keep the text set above.
				if ("SinaWeibo".equals(platform.getName())) {
					// Weibo text is capped at 140 chars. The budget is 140 - 3 - urlLen - 3. A
					// 40-char url keeps 94 content chars, giving 94 + "..." + 40 = 137. A url of
					// more than 134 chars keeps no content.
					String shareText = shareContent + url;
					if (shareText.length() > 140) {
						int urlLen = url.length();
						shareText = shareContent.substring(0, Math.max(0, 140 - 3
								- urlLen - 3))
								+ "..." + url;
					}
					paramsToShare.setText(shareText);
				}
			}
		});
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Writes the logo into the cache dir once and reuses it after that. Returns "" without an SD
	 * card, and "" after a failed write, whose partial file is removed.
	 */
	private String getLogoPaht() {
		// 准备图片文件
		String path = "";
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		if (CommUtil.checkSDCard()) {
			File dir = new File(Constants.LOCAL_CACHE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(Constants.LOCAL_CACHE, "logo.png");
			path = file.getPath();
			// An existing file is reused as is, so the resource is decoded and written only when
			// no cached copy exists.
			if (!file.exists()) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo);
				try {
					fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} catch (Exception e) {
					file.delete();
					path = "";
				} finally {
					if (null != fos) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
					// The decoded bitmap is only needed for writing, so it is recycled right
					// after, whether or not the write worked.
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
		return path;
	}

}
