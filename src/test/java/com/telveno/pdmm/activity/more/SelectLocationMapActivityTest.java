package com.telveno.pdmm.activity.more;

import static com.telveno.pdmm.activity.more.PersonalSettingActivityTest.click;
import static com.telveno.pdmm.activity.more.StoreInfo2ActivityTest.answer;
import static com.telveno.pdmm.activity.more.StoreInfo2ActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.baidu.location.LocationClient;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;

import org.junit.Test;

import backend.Store;

public class SelectLocationMapActivityTest extends AppTestBase {

	@Test
	public void backLeavesTheLocationAndAStoreWithoutOneGetsTheDevicePosition() {
		Store.find("stores", "store_id", "301").remove("store_lb");
		LocationClient.setCurrentLocation(30.25, 120.16);
		StoreInfo2Activity info = StoreInfo2ActivityTest.openStoreInfo();
		String stored = text(info, R.id.storeLocationText);
		click(info.findViewById(R.id.storeLocationText));
		Activity left = next(info);
		click(left.findViewById(R.id.btnTopBack));
		answer(info, left);
		assertEquals(stored, text(info, R.id.storeLocationText));

		click(info.findViewById(R.id.storeLocationText));
		Activity map = next(info);
		click(map.findViewById(R.id.btnTopRightTextOption));
		answer(info, map);
		assertEquals("30.250000, 120.160000", text(info, R.id.storeLocationText));

		click(info.findViewById(R.id.submitBtn));
		assertToast("店铺信息修改成功");
		assertEquals("120.16,30.25", Store.str(Store.find("stores", "store_id", "301"), "store_lb"));
	}
}
