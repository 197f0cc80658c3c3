/*
 * Checks the order search screen opened from the list's search button: a keyword matches a
 * receiver's name or part of an order number, and a date range needs both days picked in popups,
 * with results read as a set of rows.
 */
package com.telveno.pdmm.activity.order;

import static com.telveno.pdmm.activity.order.OrderListActivityTest.click;
import static com.telveno.pdmm.activity.order.OrderListActivityTest.orderList;
import static com.telveno.pdmm.activity.order.OrderListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

public class OrderSearchActivityTest extends AppTestBase {

	/** the search screen, opened from the order list's search button */
	static OrderSearchActivity search() {
		OrderListActivity a = orderList();
		click(a.searchBtn);
		// The list starts the search for a result; starting that intent gives the screen directly.
		return (OrderSearchActivity) start(shadowOf(a).getNextStartedActivityForResult().intent);
	}

	/** picks a day, days from today, in the date popup the image opens */
	static void pick(OrderSearchActivity s, int image, int days) {
		click(s.findViewById(image));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup content = (ViewGroup) popup.getContentView();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		((DatePicker) content.getChildAt(1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		content.getChildAt(0).performClick();
	}

	static HashSet<String> found(OrderSearchActivity s, int count) {
		final ListView list = s.xListView;
		// count orders plus the header and footer entries, so 0 waits for an empty result list.
		idleUntil(count + " orders", () -> list.getAdapter().getCount() == count + 2);
		return new HashSet<String>(rows(list));
	}

	@Test
	public void searchByReceiverOrOrderNumber() {
		OrderSearchActivity s = search();
		s.keywordEdit.setText("王芳");
		click(s.searchImgBtn);
		assertEquals(new HashSet<String>(Arrays.asList("DD200020002", "DD200050002", "DD200090002", "DD200120002", "DD200170002",
				"DD200200002", "DD200270002")), found(s, 7));
		// A prefix of an order number finds that order.
		s.keywordEdit.setText("DD20013");
		click(s.searchImgBtn);
		assertEquals(new HashSet<String>(Arrays.asList("DD200130005")), found(s, 1));
		s.keywordEdit.setText("李四");
		click(s.searchImgBtn);
		// No match shows a toast and empties the list.
		assertToast("未查询到订单");
		found(s, 0);
	}

	@Test
	public void searchByDateRangeNeedsBothDays() {
		OrderSearchActivity s = search();
		pick(s, R.id.fqDateImg, -3);
		click(s.searchImgBtn);
		// With only a start day set, the search is refused.
		assertToast("请输入订单号、收货人或选择时间查询");
		pick(s, R.id.fqDateEndImg, -2);
		click(s.searchImgBtn);
		// With both days set, the search finds the four orders in that range.
		assertEquals(new HashSet<String>(Arrays.asList("DD200080003", "DD200090002", "DD200100007", "DD200180006")), found(s, 4));
	}
}
