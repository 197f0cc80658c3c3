/*
 * Covers the map picker opened from store info, for a store whose saved location has been removed
 * and with a device position set on LocationClient. Backing out must leave the displayed location
 * unchanged, and confirming must take the device position. A later location fix must not override
 * a position the user has dragged the map to. answer() hands each picker's result back to the
 * store-info screen.
 */
package com.telveno.pdmm.activity.more;

import static com.telveno.pdmm.activity.more.PersonalSettingActivityTest.click;
import static com.telveno.pdmm.activity.more.StoreInfo2ActivityTest.answer;
import static com.telveno.pdmm.activity.more.StoreInfo2ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.application.MainApplication;

import org.junit.Test;

import backend.Store;

public class SelectLocationMapActivityTest extends AppTestBase {

	@Test
	public void backLeavesTheLocationAndAStoreWithoutOneGetsTheDevicePosition() {
		// Removing store_lb leaves the store without a saved position, so the picker must fall
		// back to the device position set on the next line.
		Store.find("stores", "store_id", "301").remove("store_lb");
		LocationClient.setCurrentLocation(30.25, 120.16);
		StoreInfo2Activity info = StoreInfo2ActivityTest.openStoreInfo();
		String stored = text(info, R.id.storeLocationText);
		click(info.findViewById(R.id.storeLocationText));
		Activity left = next(info);
		// The back button still finishes the picker, and answer() delivers whatever result it set.
		// The location text must stay the same.
		click(left.findViewById(R.id.btnTopBack));
		answer(info, left);
		assertEquals(stored, text(info, R.id.storeLocationText));

		click(info.findViewById(R.id.storeLocationText));
		Activity map = next(info);
		click(map.findViewById(R.id.btnTopRightTextOption));
		answer(info, map);
		// The device position 30.25, 120.16 is shown as latitude, then longitude, with six
		// decimals.
		assertEquals("30.250000, 120.160000", text(info, R.id.storeLocationText));

		click(info.findViewById(R.id.submitBtn));
		assertToast("店铺信息修改成功");
		// The store saves the position the other way round, longitude then latitude, without
		// padding.
		assertEquals("120.16,30.25", Store.str(Store.find("stores", "store_id", "301"), "store_lb"));
	}

	@Test
	public void laterFixesLeaveThePositionThatTheUserPannedTo() {
		Store.find("stores", "store_id", "301").remove("store_lb");
		LocationClient.setCurrentLocation(30.25, 120.16);
		StoreInfo2Activity info = StoreInfo2ActivityTest.openStoreInfo();
		click(info.findViewById(R.id.storeLocationText));
		Activity map = next(info);
		View mapView = map.findViewById(R.id.mMapView);
		long t = SystemClock.uptimeMillis();
		// A drag from x 100 to x 500 along one row, sent as down, move and up events, pans the map
		// away from the device position.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500, 100, 0));
		// another fix of the device's position
		MainApplication.getInstance().startBaiduLocation(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		click(map.findViewById(R.id.btnTopRightTextOption));
		answer(info, map);
		// If the later fix had re-centred the map, the confirmed text would equal the device
		// position again, so the drag must win.
		assertNotEquals("30.250000, 120.160000", text(info, R.id.storeLocationText));
	}
}
