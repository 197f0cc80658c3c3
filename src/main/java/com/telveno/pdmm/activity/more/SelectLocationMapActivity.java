/*
 * Lets the user pick a store position on a Baidu map and returns it to the caller. If the
 * launching intent carries "store_lb" as "longitude,latitude", setMapCenter centres the map there;
 * otherwise a location listener centres it on the first device fix. Pressing 完成 reverse-geocodes
 * the current map centre, and onGetReverseGeoCodeResult returns that centre and its address with
 * RESULT_OK, or shows a toast, finishing in both cases. The location listener, geocoder and map
 * view are released in onDestroy.
 */
package com.telveno.pdmm.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.util.CommUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectLocationMapActivity extends BaseActivity implements OnGetGeoCoderResultListener {
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(click = "btnClick", id = R.id.btnTopRightTextOption)
	Button btnTopRightTextOption;
	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;

	@ViewInject(id = R.id.mMapView)
	MapView mMapView;

	private BaiduMap mBaiduMap;

	/**
	 * Starts as "" and becomes null when the extras lack the key; both count as having no given
	 * position.
	 */
	private String store_lb = "";

	private boolean isFirstLoc = true;// 是否是第一次定位
	/**
	 * Created in initBaiduMap, so btnClick depends on onCreate having run first.
	 */
	private GeoCoder mSearch = null; // 搜索模块
	/**
	 * 定位监听器
	 */
	private BDLocationListener bdLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The mMapView check covers fixes that arrive after onDestroy has set it to null.
			if (location != null && mMapView != null) {
				// The view follows the device only when no store position was passed in, and only
				// on the first fix, so later fixes leave the position the user pans to.
				if ((store_lb == null || "".equals(store_lb)) && isFirstLoc) {
					isFirstLoc = false;
					LatLng cenpt = new LatLng(location.getLatitude(), location.getLongitude());
					// 定义地图状态
					MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
					// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					// 改变地图状态
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_location_map);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			store_lb = b.getString("store_lb");
		}
		initView();
		// initBaiduMap must run before setMapCenter, which uses the mBaiduMap it assigns.
		initBaiduMap();
		setMapCenter();
		// Location updates start only when no position was given, while onDestroy stops them in
		// every case.
		if ((store_lb == null || "".equals(store_lb))) {
			// 定位服务
			MainApplication.getInstance().startBaiduLocation(bdLocationListener);
		}
	}

	/**
	 * 点击事件处理
	 * @param v
	 */
	public void btnClick(View v) {
		if (!CommUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.btnTopBack: // 返回
					activity.finish();
					return;
				// Only 完成 reaches the reverse lookup below. Any other id returns here.
				case R.id.btnTopRightTextOption: // 完成
					break;
				default:
					return;
			}
			// 反查地图中心点的地址
			try {
				// The map status target is the centre the user panned to; if the call throws, the
				// trace is printed and the screen stays open.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mBaiduMap.getMapStatus().target));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
		btnTopRightTextOption.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setText("选取店铺位置");
		btnTopRightTextOption.setText("完成");

	}

	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 初始化搜索模块，注册搜索事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map view is destroyed.
		MainApplication.getInstance().stopBaiduLocation(bdLocationListener);
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mSearch.destroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			Intent intent = new Intent();
			// Longitude comes first, the same order setMapCenter parses: "116.4,39.9" is read back
			// as latitude 39.9 and longitude 116.4.
			intent.putExtra("store_lb", mBaiduMap.getMapStatus().target.longitude + ","
					+ mBaiduMap.getMapStatus().target.latitude);
			intent.putExtra("store_address", result.getAddress());
			setResult(Activity.RESULT_OK, intent);

		} else {
			Toast.makeText(activity, "地址获取失败,请保持网络正常", Toast.LENGTH_LONG).show();
		}
		// On failure no result is set, so the caller receives the default RESULT_CANCELED.
		activity.finish();
	}

	/**
	 * 设置坐标
	 */
	private void setMapCenter() {
		if (store_lb != null && !"".equals(store_lb)) {
			// Index 1 of the split is latitude and index 0 is longitude, matching the string
			// written in onGetReverseGeoCodeResult.
			LatLng cenpt = new LatLng(Double.parseDouble(store_lb.split(",")[1]),
					Double.parseDouble(store_lb.split(",")[0]));
			// 定义地图状态
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			// 改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
	}
}
