/*
 * Base for fragment activities that hides the title bar, can block key handling and toggles an
 * optional loading_layout view. Each setContentView call runs the initView and initData hooks.
 * startResApp starts an external map app under request code 100, whose result extras are read in
 * onActivityResult.
 */
package com.telveno.pdmm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.telveno.pdmm.R;

/**
 * Fragment基类
 * 
 */
public class FragmentBaseActivity extends FragmentFinalActivity {

	protected Activity activity;

	/**
	 * When false, onKeyDown consumes every key, not only Back.
	 */
	protected boolean isKeyBackValidate = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity = this;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Subclasses override initView and initData rather than finding views in onCreate; both run
	 * here after the layout is set, in that order, and again on each later setContentView.
	 */
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
		initData();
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

	protected void initView() {
	};

	protected void initData() {
	};

	/** 开始加载数据loading */
	protected void startLoading() {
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
	 * Starts an external app by action. If nothing handles the action, nothing is started.
	 * Request code 100 must match onActivityResult.
	 */
	protected void startResApp() {
		Intent intent = new Intent();
		intent.setAction("com.cl.sctelemap.ResMap"); // 你需要启动的Action
		// 这里的参数设置注意跟获取的Extras对应上
		intent.putExtra("CallFrom", "KKT");
		intent.putExtra("AreaCode", "CD");
		try {
			startActivityForResult(intent, 100);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && data != null) {
			String geoAddrId = data.getExtras().getString("GeoAddrId");
			String geoAddrName = data.getExtras().getString("GeoAddrName");
			String fttxType = data.getExtras().getString("FttxType");
			String bandwidth = data.getExtras().getString("Bandwidth");
			String enableIns = data.getExtras().getString("EnableIns");
		}
		// The parent still receives every result, including request code 100.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
