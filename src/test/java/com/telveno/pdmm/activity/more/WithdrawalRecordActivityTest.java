/*
 * Checks the withdrawal record screen opened from the hub: tab 0 and tab 1 (the failed records)
 * list store 301's records newest first, and the first tab loads ten per page until the last page
 * hides its load-more footer.
 */
package com.telveno.pdmm.activity.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.Store;

public class WithdrawalRecordActivityTest extends AppTestBase {


	/** the records screen as the hub opens it */
	private static WithdrawalRecordActivity records() {
		WithdrawalActivity hub = (WithdrawalActivity) start(new Intent(loginAs("13800000000", "123456"), WithdrawalActivity.class));
		click(hub.withdrawalRecordLayout);
		return (WithdrawalRecordActivity) next(hub);
	}

	/** the list of a tab, once it shows rows */
	private static ListView tab(final WithdrawalRecordActivity a, final int tab) {
		idleUntil("tab " + tab, () -> tabList(a, tab) != null && rows(tabList(a, tab)) > 0);
		return tabList(a, tab);
	}

	private static int rows(ListView list) {
		// Each adapter has a header at position 0 and the footer last, so neither counts as a
		// record.
		return list.getAdapter().getCount() - 2;
	}

	/** order number and state shown in a row */
	private static List<String> row(ListView list, int i) {
		// Positions shift by one for the header; the first two texts of a row are its order number
		// and state.
		return texts(list.getAdapter().getView(i + 1, null, list)).subList(0, 2);
	}

	/** the list's "load more" footer content: shown while more pages exist */
	private static View more(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer's first child is what shows or hides, not the footer view itself.
		return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	@Test
	public void tabsShowTheStoresRecordsInProgressAndFailedNewestFirst() {
		WithdrawalRecordActivity a = records();
		ListView current = tab(a, 0);
		assertEquals(5, rows(current));
		assertEquals(Arrays.asList("TX2006007", "申请提现"), row(current, 0));
		assertEquals(Arrays.asList("TX2000001", "提现完成"), row(current, 4));
		ListView failed = tab(a, 1);
		assertEquals(2, rows(failed));
		assertEquals(Arrays.asList("TX2002003", "审核失败"), row(failed, 0));
		assertEquals(Arrays.asList("TX2001002", "提现失败"), row(failed, 1));
	}

	@Test
	public void recordsLoadTenAPageUntilTheLast() {
		for (int i = 1; i <= 12; i++) {
			// Copies of record 801 with times 999 down to 988, so TX9112 is the oldest copy and
			// ends the list.
			JsonObject r = Store.find("withdrawRecords", "withdraw_id", "801").deepCopy();
			r.addProperty("withdraw_id", String.valueOf(900 + i));
			r.addProperty("withdraw_order", "TX9" + (100 + i));
			r.addProperty("withdraw_time", 1000L - i);
			Store.list("withdrawRecords").add(r);
		}
		final ListView list = tab(records(), 0);
		assertEquals(10, rows(list));
		assertEquals(View.VISIBLE, more(list).getVisibility());
		more(list).performClick();
		idleUntil("page 2", () -> rows(list) > 10);
		// 5 existing plus 12 added gives 17: ten on the first page, seven on the second, after
		// which the footer is gone.
		assertEquals(17, rows(list));
		assertEquals("TX9112", row(list, 16).get(0));
		assertEquals(View.GONE, more(list).getVisibility());
	}
}
