/*
 * Checks the order detail screen: `detail` opens it the way the list does, from a row tap started
 * for a result, and `buttons` reads which of the three action slots are visible. The tests cover
 * the fields and actions shown for each status and pay type, the price change dialog with its own
 * checks and the server's refusal, and closing an order, each confirmed against the order in
 * `Store`. Both helpers have package access so the other order tests can reuse them.
 */
package com.telveno.pdmm.activity.order;

import static com.telveno.pdmm.activity.order.OrderListActivityTest.click;
import static com.telveno.pdmm.activity.order.OrderListActivityTest.orderList;
import static com.telveno.pdmm.activity.order.OrderListActivityTest.rows;
import static com.telveno.pdmm.activity.order.OrderListActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Store;

public class OrderDetailActivityTest extends AppTestBase {

	/** the detail screen of an order, opened from its row as the list opens it */
	static OrderDetailActivity detail(OrderListActivity a, int tab, String ordersn) {
		// Tabs 0 and 1 are read without moving the indicator; later tabs are selected first so
		// that their list loads.
		if (tab > 1) {
			a.indicator.setCurrentItem(tab);
		}
		ListView list = tab(a, tab);
		// Index of the first row whose text starts with ordersn; findFirst().get() throws when
		// none does, and the click position adds one for the header.
		int i = rows(list).indexOf(rows(list).stream().filter(r -> r.startsWith(ordersn)).findFirst().get());
		list.performItemClick(null, i + 1, i + 1);
		// Starting the for-result intent directly gives a screen whose result code the tests can
		// read.
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		return (OrderDetailActivity) start(intent);
	}

	/** which of 改价 / 关闭订单 / 发货 the screen offers */
	static String buttons(Activity d) {
		String s = "";
		for (int id : new int[]{R.id.button1Layout, R.id.button2Layout, R.id.button3Layout}) {
			// A slot counts only when visible; its label is the first child's text, and labels are
			// joined by single spaces.
			s += d.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) ((ViewGroup) d.findViewById(id)).getChildAt(0)).getText() + " " : "";
		}
		return s.trim();
	}

	@Test
	public void detailShowsThePickupOrderWithItsItemsAndActions() {
		OrderDetailActivity d = detail(orderList(), 1, "DD200070007");
		assertTrue(texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("周杰", "到店自提", "鲜丰水果文三路门店",
				"待发货", "鲜丰水果(文三路店)", "￥45.8", "新西兰奇异果 12个装", "x1")));
		assertEquals(1, ((ListView) d.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("关闭订单 发货", buttons(d));
	}

	@Test
	public void actionsFollowPayTypeAndStatus() {
		OrderListActivity a = orderList();
		OrderDetailActivity d = detail(a, 0, "DD200010006");
		assertEquals("改价 关闭订单", buttons(d));
		assertEquals(View.GONE, d.findViewById(R.id.seleGetNameLayout).getVisibility());
		assertEquals("关闭订单 发货", buttons(detail(a, 1, "DD200060001")));
		assertEquals("", buttons(detail(a, 2, "DD200090002")));
		assertEquals("", buttons(detail(a, 5, "DD200130005")));
	}

	@Test
	public void changePriceFromTheDetailTakesOffTheRemittance() {
		// A 0.3 remittance on order 20001 is taken off the total that the dialog computes.
		Store.find("orders", "order_id", "20001").addProperty("remit_fee", 0.3);
		OrderDetailActivity d = detail(orderList(), 0, "DD200010006");
		click(d.findViewById(R.id.button1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.yfEdit)).setText("8");
		// With a fee of 8 and the 0.3 remittance taken off, the total comes to 52.7.
		assertEquals("52.7", ((TextView) dialog.findViewById(R.id.totalPriceText)).getText().toString());
		dialog.findViewById(R.id.confirmBtn).performClick();
		idleUntil("finish", d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// The stored total takes the dialog's figure, and the screen finishes with RESULT_OK so
		// its opener can reload.
		assertEquals(52.7, Store.find("orders", "order_id", "20001").get("total_mount").getAsDouble(), 0);
	}

	@Test
	public void priceChangeRefusals() {
		OrderDetailActivity d = detail(orderList(), 0, "DD200010006");
		click(d.findViewById(R.id.button1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView price = (TextView) dialog.findViewById(R.id.priceEdit), fee = (TextView) dialog.findViewById(R.id.yfEdit);
		View confirm = dialog.findViewById(R.id.confirmBtn);
		price.setText("");
		// Checks run in order: the price is present, the price has at most two decimals (4.555
		// fails), the fee is numeric, then the total is above zero.
		confirm.performClick();
		assertToast("请输入商品总价");
		price.setText("4.555");
		confirm.performClick();
		assertToast("商品总价不合法");
		price.setText("0");
		fee.setText("x");
		confirm.performClick();
		assertToast("商品运费不合法");
		fee.setText("0");
		confirm.performClick();
		assertToast("改价之后,总价必须大于0元");
		// paid meanwhile: the server refuses, the screen stays
		Store.find("orders", "order_id", "20001").addProperty("orderstatus", 2);
		price.setText("40");
		confirm.performClick();
		// The local checks pass and the server refuses, so the stored total stays at 45.0.
		assertToast("只有待付款的在线支付订单可以改价");
		assertFalse(d.isFinishing());
		assertEquals(45.0, Store.find("orders", "order_id", "20001").get("total_mount").getAsDouble(), 0);
	}

	@Test
	public void closeAnOrderWaitingForShipping() {
		OrderDetailActivity d = detail(orderList(), 1, "DD200040004");
		click(d.findViewById(R.id.button2));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		idleUntil("finish", d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// Closing sets orderstatus 5.
		assertEquals("5", Store.str(Store.find("orders", "order_id", "20004"), "orderstatus"));
		// shipped meanwhile: no longer closable
		d = detail(orderList(), 1, "DD200050002");
		// Status 3 is set after the screen opened; the confirm reaches the server, which refuses
		// and leaves the order shipped.
		Store.find("orders", "order_id", "20005").addProperty("orderstatus", 3);
		click(d.findViewById(R.id.button2));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		assertToast("只有待付款或待发货的订单可以关闭");
		assertEquals("3", Store.str(Store.find("orders", "order_id", "20005"), "orderstatus"));
	}
}
