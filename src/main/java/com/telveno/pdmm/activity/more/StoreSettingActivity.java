/*
 * Store settings menu: three rows open the profile, design and payment screens, and the back
 * button closes the menu.
 */
package com.telveno.pdmm.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.util.CommUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 门店设置
 *
 */
public class StoreSettingActivity extends BaseActivity {
	
	@ViewInject(click="btnClick",id=R.id.btnTopBack)
	ImageButton btnTopBack;
	@ViewInject(id=R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(id=R.id.tvTopTitle)
	TextView tvTopTitle;
	//门店资料
	@ViewInject(click="btnClick",id=R.id.storeInfoLayout)
	LinearLayout storeInfoLayout;
	//门店装修
	@ViewInject(click="btnClick",id=R.id.storeDesignLayout)
	LinearLayout storeDesignLayout;
	//支付设置
	@ViewInject(click="btnClick",id=R.id.paySettingLayout)
	LinearLayout paySettingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_setting);
		initView();
	}
	
	private void initView(){
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setText("店铺设置");
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
	}
	
	public void btnClick(View v) {
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		// The intent stays null for the back button and for unknown ids, so only the three rows
		// start another screen.
		Intent intent  = null;
		switch(v.getId()) {
			case  R.id.storeInfoLayout:
				 // The profile row opens StoreInfo2Activity.
				 intent = new Intent(activity, StoreInfo2Activity.class);
				break;
			case  R.id.storeDesignLayout:
				intent = new Intent(activity, StoreDesignActivity.class);
				break;
			case  R.id.paySettingLayout:
				intent = new Intent(activity, PaySettingActivity.class);
				break;
			case R.id.btnTopBack:
				activity.finish();
				break;
			default:
				break;
		}
		if (intent != null) {
			activity.startActivity(intent);
		}
	
	}

}
