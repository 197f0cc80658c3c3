/*
 * Opens the commission list from WithdrawalActivity and checks that it shows the store's orders
 * newest first, ten per page. A load-more footer fetches the second page and hides once nothing is
 * left.
 */
package com.telveno.pdmm.activity.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telveno.pdmm.AppTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class CommissionListActivityTest extends AppTestBase {


	/** order number, order amount and commission shown in a row */
	private static List<String> row(ListView list, int i) {
		// Adapter position i + 1 skips the list header at position 0. Among the row's texts,
		// indexes 1, 4 and 6 hold the three shown values.
		List<String> t = texts(list.getAdapter().getView(i + 1, null, list));
		return Arrays.asList(t.get(1), t.get(4), t.get(6));
	}

	@Test
	public void commissionsOfTheStoresOrdersPageNewestFirst() {
		WithdrawalActivity hub = (WithdrawalActivity) start(new Intent(loginAs("13800000000", "123456"), WithdrawalActivity.class));
		click(hub.commissionLayout);
		final CommissionListActivity a = (CommissionListActivity) next(hub);
		idleUntil("the commissions", () -> a.xListView.getAdapter().getCount() > 2);
		// 12 rows means header plus ten commissions plus the footer, so the footer sits at
		// position 11.
		assertEquals(12, a.xListView.getAdapter().getCount());
		assertEquals(Arrays.asList("20017", "￥59.8", "￥1.79"), row(a.xListView, 0));
		View more = ((ViewGroup) a.xListView.getAdapter().getView(11, null, a.xListView)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		idleUntil("page 2", () -> a.xListView.getAdapter().getCount() > 12);
		// Data row 11 is the first commission of page 2, appended after the first ten.
		assertEquals(Arrays.asList("20028", "￥19.8", "￥0.59"), row(a.xListView, 11));
		assertEquals(View.GONE, more.getVisibility());
	}
}
