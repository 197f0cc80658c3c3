/*
 * Coupon list screen with three tabs, each a CouponListFragment created from its tab position. The
 * top-right button opens CouponAddActivity with request code 1. When a child screen returns
 * RESULT_OK, the screen sends a broadcast instead of updating the fragments directly.
 */
package com.telveno.pdmm.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.FragmentBaseActivity;
import com.telveno.pdmm.util.CommUtil;
import com.viewpagerindicator.TabPageIndicator;

import net.tsz.afinal.annotation.view.ViewInject;

/** 
 * 优惠券列表  
 * 
 */
public class CouponListActivity extends FragmentBaseActivity { 
	/** 标题 **/
	@ViewInject(id=R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	/** 回退按钮 **/
	@ViewInject(id=R.id.btnTopBack,click="btnClick")
	ImageButton btnTopBack;
	/** 发布按钮 **/
	@ViewInject(id=R.id.btnTopRightTextOption,click="btnClick")
	Button btnTopRightTextOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);

		btnTopBack.setVisibility(View.VISIBLE) ;
		btnTopLeftTextOption.setText("优惠券") ;
		btnTopLeftTextOption.setVisibility(View.VISIBLE) ;
		btnTopRightTextOption.setText("添加") ;
		btnTopRightTextOption.setVisibility(View.VISIBLE) ;
		
		initViewPager() ;
	}
	
	public void btnClick(View view){
		if (!CommUtil.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.btnTopBack:
				activity.finish();
				break;
			case R.id.btnTopRightTextOption:
				Intent intent = new Intent(activity, CouponAddActivity.class);  
				// Request code 1 ties the add screen's RESULT_OK back to onActivityResult below.
				activity.startActivityForResult(intent, 1) ;
				break;
			default:
				break;
			}
		}
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request codes 1 and 2 both send the same broadcast; other codes and non-OK results
			// are ignored.
			if (requestCode == 1) {
				sendCouponBroadcast() ;
			} else if (requestCode == 2) {
				sendCouponBroadcast() ;
			}
		}
	}
	
	
	/**
	 * Tab titles in page order; the index of each title is the position passed to the fragment.
	 */
	private static final String[] CONTENT = new String[] { "未开始", "进行中", "已失效" };
	private void initViewPager() {
		CouponListAdapter adapter = new CouponListAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	class CouponListAdapter extends FragmentPagerAdapter {
		public CouponListAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position runs from 0 to CONTENT.length - 1 and picks which tab's list the fragment
			// builds.
			return CouponListFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array for any position; uppercasing leaves
			// these Chinese titles unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
	
	
	/**
	 * The broadcast carries only its action string and no extras.
	 */
	private void sendCouponBroadcast(){
		Intent intent = new Intent() ;
		intent.setAction("com.telveno.o2o.broadcast.coupon") ;
		sendBroadcast(intent) ;
	}
	
	
}
