/*
 * Settings screen with a back button, an entry to the password change screen and a logout button.
 * Taps on all three go to btnClick, which ignores fast repeated taps. Logout clears the account,
 * destroys the main activity, starts the splash screen and then finishes this one.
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
import com.telveno.pdmm.activity.SplashActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.SystemUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	@ViewInject(click = "btnClick", id = R.id.pwdLayout)
	LinearLayout pwdLayout; // 修改密码布局
	@ViewInject(click = "btnClick", id = R.id.logoutBtn)
	Button logoutBtn; // 退出登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
	}

	/**
	 * 初始化顶部title
	 */
	private void initView() {
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setText("设置");
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击事件处理
	 * @param v
	 */
	public void btnClick(View v) {
		if (!CommUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.pwdLayout:// 修改密码
					Intent intent = new Intent(activity, UpdatePasswordActivity.class);
					activity.startActivity(intent);
					break;
				case R.id.logoutBtn:// 退出登录
					// 退出登录，清除用户信息
					MainApplication.getInstance().logoutAccount();
					// 销毁Activity
					SystemUtil.destroyMainActivity();
					// The splash screen starts only after the account is cleared and the main
					// activity destroyed, and then this screen finishes as well.
					intent = new Intent(activity, SplashActivity.class);
					activity.startActivity(intent);
					activity.finish();
					break;
				case R.id.btnTopBack:
					activity.finish();
					break;
			}
		}
	}

}
