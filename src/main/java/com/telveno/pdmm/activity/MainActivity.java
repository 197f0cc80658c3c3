/*
 * Home screen that hosts five tabs, each an activity, switched by a radio group. Other screens
 * change the tab by broadcasting "setCurrentTab" with a radio button id; the receiver checks that
 * button, which fires onCheckedChanged and selects the matching tab tag. A second receiver
 * restarts from SplashActivity when the session expires. Back presses never close it directly: two
 * presses within two seconds log out and finish. onDestroy unregisters both receivers and stops
 * DataService.
 */
package com.telveno.pdmm.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.more.MoreActivity;
import com.telveno.pdmm.activity.order.OrderListActivity;
import com.telveno.pdmm.activity.product.ProductListActivity;
import com.telveno.pdmm.activity.qd.QdListActivity;
import com.telveno.pdmm.activity.situation.SituationActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.util.DataService;

import java.util.Timer;
import java.util.TimerTask;

/** 主Activity */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	private RadioButton radio_button1;
	private RadioButton radio_button2;
	private RadioButton radio_button3;
	private RadioButton radio_button4;
	private RadioButton radio_button5;
	private TabHost tabhost;

	/**
	 * Points to the most recently created instance, set in onCreate.
	 */
	public static MainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, because the title feature must be
		// requested before content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Runs before this instance is stored and its receivers are registered.
		MainApplication.getInstance().finishAllActivity();
		mainActivity = this;
		registerReceiver();
		initTab();
	}

	/** 初始化Tab * */
	private void initTab() {
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton) findViewById(R.id.radio_button3);
		radio_button4 = (RadioButton) findViewById(R.id.radio_button4);
		radio_button5 = (RadioButton) findViewById(R.id.radio_button5);
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(this);
		tabhost = getTabHost();
		// 第一个页面
		Intent oneIntent = new Intent(this, SituationActivity.class);
		// The tag strings here must match those used in onCheckedChanged; tabs are added in order
		// ONE to FIVE.
		tabhost.addTab(tabhost.newTabSpec("ONE").setIndicator("ONE")
				.setContent(oneIntent));
		// 第二个页面
		Intent twoIntent = new Intent(this, ProductListActivity.class);
		tabhost.addTab(tabhost.newTabSpec("TWO").setIndicator("TWO")
				.setContent(twoIntent));
		// 第三个页面
		Intent threeIntent = new Intent(this, OrderListActivity.class);
		tabhost.addTab(tabhost.newTabSpec("THREE").setIndicator("THREE")
				.setContent(threeIntent));

		// 第四个页面
		Intent fourIntent = new Intent(this, MoreActivity.class);
		tabhost.addTab(tabhost.newTabSpec("FOUR").setIndicator("FOUR")
				.setContent(fourIntent));
		// 第五个页面
		Intent fiveIntent = new Intent(this, QdListActivity.class);
		tabhost.addTab(tabhost.newTabSpec("FIVE").setIndicator("FIVE")
				.setContent(fiveIntent));
		// The listener is already attached, so this check runs onCheckedChanged and opens tab ONE.
		radio_button1.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button1:
			tabhost.setCurrentTabByTag("ONE");
			break;
		case R.id.radio_button2:
			tabhost.setCurrentTabByTag("TWO");
			break;
		case R.id.radio_button5:
			tabhost.setCurrentTabByTag("FIVE");
			break;
		case R.id.radio_button3:
			tabhost.setCurrentTabByTag("THREE");
			break;
		case R.id.radio_button4:
			tabhost.setCurrentTabByTag("FOUR");
			break;
		}
	}

	/**
	 * Both receivers stay registered until onDestroy unregisters them.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("setCurrentTab");
		registerReceiver(receiver, filter);

		// 注册session过期后广播
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.telveno.o2o.broadcast.session.expire");
		registerReceiver(receiver2, filter2);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing id defaults to 0 and is ignored; an id that matches no radio button falls
			// through the switch and changes nothing.
			final int vId = intent.getIntExtra("id", 0);
			if (vId != 0) {
				switch (vId) {
				case R.id.radio_button1:
					radio_button1.setChecked(true);
					break;
				case R.id.radio_button2:
					radio_button2.setChecked(true);
					break;
				case R.id.radio_button5:
					radio_button5.setChecked(true);
					break;
				case R.id.radio_button3:
					radio_button3.setChecked(true);
					break;
				case R.id.radio_button4:
					radio_button4.setChecked(true);
					break;
				}
			}
		}
	};

	BroadcastReceiver receiver2 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On session expiry, starts SplashActivity from this activity as the start of a new,
			// cleared task, so that one start screen and one main screen follow.
			startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	};

	/**
	 * Set by the first Back press and cleared either by a timer thread after 2000 ms or by the
	 * second press.
	 */
	private Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		// Every key returns false without calling super, so no key, Back included, gets default
		// handling here.
		return false;
	}

	/** 双击返回键退出程序 * */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			// Example: presses at 0 ms and 1500 ms exit the app, while presses at 0 ms and 2500 ms
			// each show the toast, because the flag was reset in between.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态
			Toast.makeText(this, R.string.double_exit, Toast.LENGTH_SHORT)
					.show();
		} else {
			isExit = false;
			// Logs out through the application before finishing this activity.
			MainApplication.getInstance().logout();
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(receiver2);
		stopService(new Intent(MainActivity.this, DataService.class));
	}

}
