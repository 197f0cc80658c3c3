/*
 * Checks the delivery form opened from a row's action button in the order list's tab 1: delivering
 * with a carrier and tracking number, delivering without logistics, filling the number from the
 * scan screen, and refusing an order whose status changed after the form opened. Results are read
 * back from the order in `Store`, using the row and tab helpers shared from OrderListActivityTest.
 */
package com.telveno.pdmm.activity.order;

import static com.telveno.pdmm.activity.order.OrderListActivityTest.click;
import static com.telveno.pdmm.activity.order.OrderListActivityTest.orderList;
import static com.telveno.pdmm.activity.order.OrderListActivityTest.row;
import static com.telveno.pdmm.activity.order.OrderListActivityTest.rows;
import static com.telveno.pdmm.activity.order.OrderListActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

public class OrderDeliverActivityTest extends AppTestBase {

	@Test
	public void deliverByCarrierFromTheListThenTheListReloads() {
		OrderListActivity a = orderList();
		final ListView list = tab(a, 1);
		row(list, "DD200040004").findViewById(R.id.operateBtn).performClick();
		// Keeping the for-result record lets the list receive the form's result later and reload.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		OrderDeliverActivity d = (OrderDeliverActivity) start(started.intent);
		click(d.wlText);
		ListView corps = dialogList("carriers");
		assertEquals("顺丰速运", corps.getAdapter().getItem(0).toString());
		// Position 1 is the carrier the next assertion expects in the carrier row.
		corps.performItemClick(null, 1, 1);
		assertEquals("圆通速递", d.wlText.getText().toString());
		d.kdEdit.setText("YT1234567890");
		click(d.btnTopRightTextOption);
		assertToast("发货成功");
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		JsonObject o = Store.find("orders", "order_id", "20004");
		// Delivery sets orderstatus 3 and stores the tracking number with the carrier's id, name
		// and code.
		assertEquals("3 YT1234567890 2 圆通速递 yuantong", Store.str(o, "orderstatus") + " " + Store.str(o, "delivery_sn") + " "
				+ Store.str(o, "corp_id") + " " + Store.str(o, "delivery_corp_name") + " " + Store.str(o, "bm"));
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		// Five waiting orders less the delivered one, plus header and footer, gives 6.
		idleUntil("reload", () -> list.getAdapter().getCount() == 6);
		assertFalse(rows(list).contains("DD200040004 发货"));
	}

	@Test
	public void deliverWithoutLogisticsAndTheFormsChecks() {
		OrderListActivity a = orderList();
		row(tab(a, 1), "DD200060001").findViewById(R.id.operateBtn).performClick();
		OrderDeliverActivity d = (OrderDeliverActivity) start(shadowOf(a).getNextStartedActivity());
		click(d.btnTopRightTextOption);
		// The tracking number is checked before the carrier.
		assertToast("请输入快递单号");
		d.kdEdit.setText("SF1");
		click(d.btnTopRightTextOption);
		assertToast("请选择物流公司");
		d.radioGroup.check(R.id.radio_button2);
		// The second option hides the carrier row, so delivery needs no carrier.
		assertEquals(View.GONE, d.wlLayout.getVisibility());
		click(d.btnTopRightTextOption);
		assertToast("发货成功");
		JsonObject o = Store.find("orders", "order_id", "20006");
		assertEquals("3", Store.str(o, "orderstatus"));
		// Without logistics no tracking number is stored, even though one had been typed.
		assertNull(o.get("delivery_sn"));
	}

	@Test
	public void scannedCodeLandsInTheTrackingNumber() {
		OrderListActivity a = orderList();
		row(tab(a, 1), "DD200050002").findViewById(R.id.operateBtn).performClick();
		OrderDeliverActivity d = (OrderDeliverActivity) start(shadowOf(a).getNextStartedActivity());
		click(d.scanImgBtn);
		ShadowActivity.IntentForResult scan = shadowOf(d).getNextStartedActivityForResult();
		Activity capture = start(scan.intent);
		assertEquals(CaptureActivity.class, capture.getClass());
		// The capture screen's content holds a text field and then a button; tapping the button
		// finishes with the typed code as its result.
		LinearLayout content = (LinearLayout) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) content.getChildAt(0)).setText("SF998877");
		content.getChildAt(1).performClick();
		shadowOf(d).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("SF998877", d.kdEdit.getText().toString());
	}

	@Test
	public void anOrderNoLongerWaitingIsNotDelivered() {
		OrderListActivity a = orderList();
		row(tab(a, 1), "DD200080003").findViewById(R.id.operateBtn).performClick();
		OrderDeliverActivity d = (OrderDeliverActivity) start(shadowOf(a).getNextStartedActivity());
		// Changed after the form opened, so only the check made on submit can refuse.
		Store.find("orders", "order_id", "20008").addProperty("orderstatus", 5);
		d.radioGroup.check(R.id.radio_button2);
		click(d.btnTopRightTextOption);
		assertToast("只有待发货的订单可以发货");
		// The refused delivery leaves the status at 5.
		assertEquals("5", Store.str(Store.find("orders", "order_id", "20008"), "orderstatus"));
	}
}
