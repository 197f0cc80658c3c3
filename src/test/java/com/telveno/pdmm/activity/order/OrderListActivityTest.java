/*
 * Checks the order list screen and supplies the helpers the other order tests import: opening the
 * list as a logged-in store, waiting for a status tab's list, and reading rows as an order number
 * followed by the action label. Tabs are pager pages chosen through `indicator`; each adapter has
 * a header at position 0 and a footer at the end, so row i is at position i + 1. The tests cover
 * per-status content and order, paging, the pay-type filter, price changes, row reuse and agreeing
 * to a return.
 */
package com.telveno.pdmm.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;
import java.util.List;

import backend.Store;

public class OrderListActivityTest extends AppTestBase {

	static OrderListActivity orderList() {
		return (OrderListActivity) start(new Intent(loginAs("13800000000", "123456"), OrderListActivity.class));
	}

	/** the list of a status tab once it shows orders */
	static ListView tab(OrderListActivity a, int position) {
		// More than 2 entries means at least one order besides the header and footer; the tab's
		// list is looked up again on each poll because it may not exist yet.
		idleUntil("tab " + position, () -> tabList(a, position) != null && tabList(a, position).getAdapter() != null
				&& tabList(a, position).getAdapter().getCount() > 2);
		return tabList(a, position);
	}

	/** a row of the list as the adapter draws it (row 0 is the first order) */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** the row of an order number */
	static View row(ListView list, String ordersn) {
		// No bound: when no row starts with ordersn, rows(list).get eventually throws
		// IndexOutOfBoundsException and fails the test.
		for (int i = 0; ; i++) {
			if (rows(list).get(i).startsWith(ordersn)) {
				return row(list, i);
			}
		}
	}

	/** ordersn and, when shown, the action button's label of each row */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
			View row = row(list, i);
			TextView btn = (TextView) row.findViewById(R.id.operateBtn);
			// A hidden button adds nothing, so an order with no action reads as the bare order
			// number.
			out.add(((TextView) row.findViewById(R.id.ordersnText)).getText() + (btn.getVisibility() == View.VISIBLE ? " " + btn.getText() : ""));
		}
		return out;
	}


	@Test
	public void tabsListTheStoresOrdersByStatusNewestFirstWithTheirAction() {
		OrderListActivity a = orderList();
		// Tabs 0 and 1 are compared as sets, so only which orders appear is checked.
		assertEquals(new HashSet<String>(Arrays.asList("DD200020002 改价", "DD200010006 改价", "DD200030001 改价")), new HashSet<String>(rows(tab(a, 0))));
		assertEquals("待付款", ((TextView) row(tab(a, 0), 0).findViewById(R.id.orderStateNameText)).getText());
		assertEquals(new HashSet<String>(Arrays.asList("DD200040004 发货", "DD200070007 发货", "DD200050002 发货", "DD200060001 发货", "DD200080003 发货")), new HashSet<String>(rows(tab(a, 1))));
		// Tabs 2, 4, 5 and 6 compare lists, so their newest-first order is checked too; tab 3 is
		// left to the paging test.
		String[][] expected = {null, null, {"DD200090002", "DD200100007", "DD200110005"}, null,
				{"DD200160008", "DD200120002"}, {"DD200130005 同意退货", "DD200140003 同意退货"}, {"DD200150006"}};
		for (int t = 2; t < 7; t++) {
			if (expected[t] != null) {
				a.indicator.setCurrentItem(t);
				assertEquals(Arrays.asList(expected[t]), rows(tab(a, t)));
			}
		}
	}

	@Test
	public void doneTabPagesTenAtATime() {
		OrderListActivity a = orderList();
		a.indicator.setCurrentItem(3);
		final ListView list = tab(a, 3);
		assertEquals(10, rows(list).size());
		((OrderListFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3")).onLoadMore();
		// 14 entries are 12 orders plus header and footer; row 11 is the last of the second page.
		idleUntil("page 2", () -> list.getAdapter().getCount() == 14);
		assertEquals("DD200280006", rows(list).get(11));
	}

	@Test
	public void payTypeFilterReloadsTheTabs() {
		OrderListActivity a = orderList();
		tab(a, 1);
		click(a.orderText);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.list_pop_menu_list);
		// Menu position 2 is the cash-on-delivery filter, which reloads tab 1 down to one order (3
		// entries).
		menu.performItemClick(null, 2, 2);
		assertEquals("货到付款", a.orderText.getText().toString());
		final ListView list = tab(a, 1);
		idleUntil("filtered", () -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("DD200060001 发货"), rows(list));
	}

	@Test
	public void changePriceFromTheList() {
		OrderListActivity a = orderList();
		row(tab(a, 0), "DD200020002").findViewById(R.id.operateBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("79.0", ((TextView) d.findViewById(R.id.totalPriceText)).getText().toString());
		((TextView) d.findViewById(R.id.priceEdit)).setText("70");
		((TextView) d.findViewById(R.id.yfEdit)).setText("6.5");
		// The dialog's total is price plus fee: 70 + 6.5 = 76.5, where it was 79.0 before the
		// edits.
		assertEquals("76.5", ((TextView) d.findViewById(R.id.totalPriceText)).getText().toString());
		d.findViewById(R.id.confirmBtn).performClick();
		assertToast("改价成功");
		assertEquals(76.5, Store.find("orders", "order_id", "20002").get("total_mount").getAsDouble(), 0);
	}

	@Test
	public void changePriceFromTheTabsOfARecreatedScreen() {
		// setup and then recreate rebuilds the screen, so its tabs are restored fragments whose
		// price dialog must still work.
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class,
				new Intent(loginAs("13800000000", "123456"), OrderListActivity.class)).setup().recreate().get();
		row(tab(a, 0), "DD200020002").findViewById(R.id.operateBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		assertToast("改价成功");
	}

	@Test
	public void aReusedRowShowsNoActionForAnOrderThatAllowsNone() {
		// config_id "2" on order 20003 leaves it with no action.
		Store.find("orders", "order_id", "20003").addProperty("config_id", "2");
		OrderListActivity a = orderList();
		ListView list = tab(a, 0);
		View priceRow = row(list, "DD200020002");
		assertEquals(View.VISIBLE, priceRow.findViewById(R.id.operateBtn).getVisibility());
		int i = 0;
		while (!rows(list).get(i).startsWith("DD200030001")) {
			i++;
		}
		// Passing the price row as convertView makes the adapter reuse a view whose button was
		// visible; for 20003 it must hide it.
		assertEquals(View.GONE, list.getAdapter().getView(i + 1, priceRow, list).findViewById(R.id.operateBtn).getVisibility());
	}

	@Test
	public void agreeToAReturnFromTheList() {
		OrderListActivity a = orderList();
		a.indicator.setCurrentItem(5);
		final ListView list = tab(a, 5);
		row(list, 0).findViewById(R.id.operateBtn).performClick();
		// Agreeing sets orderstatus 7, and the tab then reloads down to its one remaining return
		// (3 entries).
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		assertToast("同意退货成功");
		assertEquals("7", Store.str(Store.find("orders", "order_id", "20013"), "orderstatus"));
		idleUntil("reload", () -> list.getAdapter().getCount() == 3);
	}
}
