/*
 * Checks DataStatisticsActivity's revenue, order and visitor charts against figures recomputed
 * from Store. income and orders filter store 301's orders by the day they were created, and the
 * tests compare each day's chart entries, the summary texts and the marker text. The chart fills
 * asynchronously, so chart waits until the first data set carries the expected label before
 * reading it. The range radios choose 7, 30 or 90 days, and the summary boxes toggle lines while
 * keeping at least one shown.
 */
package com.telveno.pdmm.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

public class DataStatisticsActivityTest extends AppTestBase {

	/** the stored income of store 301 on a day: {online, offline}, paid and not returned orders (2, 3, 4, 6) */
	static BigDecimal[] income(String date) {
		// config_id "1" adds to index 0 and any other value adds to index 1. An order whose status
		// is not kept adds nothing.
		BigDecimal[] v = {BigDecimal.ZERO, BigDecimal.ZERO};
		for (JsonObject o : orders(date)) {
			// A status is kept when its text occurs within "2346".
			if ("2346".contains(Store.str(o, "orderstatus"))) {
				int i = "1".equals(Store.str(o, "config_id")) ? 0 : 1;
				v[i] = v[i].add(o.get("total_mount").getAsBigDecimal());
			}
		}
		return v;
	}

	/** the stored orders of store 301 created on a day */
	static List<JsonObject> orders(String date) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : Store.findAll("orders", "store_id", "301")) {
			// An order matches when the day string of its create_time equals the given date.
			if (date.equals(Store.dateOf(o.get("create_time").getAsLong()))) {
				r.add(o);
			}
		}
		return r;
	}

	private static Activity open(String type) {
		Activity main = loginAs("13800000000", "123456");
		return start(new Intent(main, DataStatisticsActivity.class).putExtra("type", type));
	}

	/** the chart once it holds data whose first line has that label */
	private static LineData chart(final Activity a, final String label) {
		idleUntil(label + " chart", new Condition() {
			public boolean holds() {
				LineData d = ((LineChart) a.findViewById(R.id.mChart)).getData();
				// Waiting for the label, not just for non-null data, tells the new chart apart
				// from the one drawn before a switch.
				return d != null && d.getDataSetByIndex(0).getLabel().equals(label);
			}
		});
		return ((LineChart) a.findViewById(R.id.mChart)).getData();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}


	@Test
	public void revenueShowsSumHighestDayAndAverageFor7And30And90Days() {
		Activity a = open("sevenDaysRevenueLayout");
		chart(a, "总营收");
		// The loop ends on the 7-day radio so that the marker tap below reads the 7-day chart.
		int[] radios = {R.id.radio_button2, R.id.radio_button3, R.id.radio_button1};
		int[] windows = {30, 90, 7};
		for (int w = 0; w < 3; w++) {
			int n = windows[w];
			click(a.findViewById(radios[w]));
			LineData data = chart(a, "总营收");
			assertEquals(n, data.getXVals().size());
			BigDecimal sum = BigDecimal.ZERO, max = BigDecimal.ZERO;
			for (int i = 0; i < n; i++) {
				// Day i of an n-day window is Store.date(i + 1 - n). For n = 7, i = 0 gives -6 and
				// i = 6 gives 0, so today comes last.
				BigDecimal[] v = income(Store.date(i + 1 - n));
				assertEquals(Store.date(i + 1 - n), data.getXVals().get(i));
				// Data set 0 is the total, 1 online and 2 offline; float entries are compared
				// within 0.001.
				assertEquals(v[0].floatValue(), data.getDataSetByIndex(1).getEntryForXIndex(i).getVal(), 0.001);
				assertEquals(v[1].floatValue(), data.getDataSetByIndex(2).getEntryForXIndex(i).getVal(), 0.001);
				sum = sum.add(v[0]).add(v[1]);
				max = max.max(v[0].add(v[1]));
			}
			assertEquals(n + "天收入", text(a, R.id.dayIncomeText));
			// Totals show as ￥ plus the BigDecimal's doubleValue. The average is the sum divided
			// by n, rounded half up to two places.
			assertEquals("￥" + sum.doubleValue(), text(a, R.id.incomeText));
			assertEquals("￥" + max.doubleValue(), text(a, R.id.highestDayText));
			assertEquals("￥" + sum.divide(new BigDecimal(n), 2, BigDecimal.ROUND_HALF_UP), text(a, R.id.averageDayText));
		}
		// a tap on the chart shows the day's three values in the marker
		LineChart chart = (LineChart) a.findViewById(R.id.mChart);
		long t = SystemClock.uptimeMillis();
		// A tap at x = 0 hits the first day of the 7-day window, Store.date(-6).
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 0, 0, 0));
		BigDecimal[] v = income(Store.date(-6));
		// The marker's texts joined with | give the date and the total, online and offline values,
		// each to two decimals.
		assertEquals(Store.date(-6) + "|总营收  " + v[0].add(v[1]).setScale(2) + "|线上  " + v[0].setScale(2) + "|线下  "
				+ v[1].setScale(2), String.join("|", texts(chart.getMarkerView())));
	}

	@Test
	public void firstRangeCheckedWhileTheFiguresLoadIsDrawnWhenTheyArrive() {
		Activity main = loginAs("13800000000", "123456");
		String[][] screens = {{"sevenDaysRevenueLayout", "总营收"}, {"yesterdayOrderLayout", "下单笔数"}};
		for (String[] screen : screens) {
			Activity a;
			// The radio is clicked while this thread holds the BackendServer class lock, before
			// the screen's figures are awaited. The chart that follows must still cover the 7 days
			// checked.
			synchronized (BackendServer.class) {
				a = start(new Intent(main, DataStatisticsActivity.class).putExtra("type", screen[0]));
				a.findViewById(R.id.radio_button1).performClick();
			}
			assertEquals(7, chart(a, screen[1]).getXVals().size());
		}
	}

	@Test
	public void menuSwitchesToOrdersWhoseLinesToggleByTheirTotals() {
		Activity a = open("sevenDaysRevenueLayout");
		click(a.findViewById(R.id.btnTopLeftText));
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_pop_menu_list);
		// Position 1 of the popup menu switches the screen to order statistics.
		menu.performItemClick(null, 1, 1);
		assertEquals("订单统计", text(a, R.id.btnTopLeftText));
		LineData data = chart(a, "下单笔数");
		long[] sum = new long[3];
		for (int i = 0; i < 7; i++) {
			long[] v = new long[3];
			for (JsonObject o : orders(Store.date(i - 6))) {
				// For each day: all orders, then those whose status occurs in "23467", then those
				// in "3467". These match data sets 0, 1 and 2 and the three totals.
				v[0]++;
				v[1] += "23467".contains(Store.str(o, "orderstatus")) ? 1 : 0;
				v[2] += "3467".contains(Store.str(o, "orderstatus")) ? 1 : 0;
			}
			for (int j = 0; j < 3; j++) {
				assertEquals(v[j], data.getDataSetByIndex(j).getEntryForXIndex(i).getVal(), 0);
				sum[j] += v[j];
			}
		}
		assertEquals(sum[0] + "|" + sum[1] + "|" + sum[2],
				text(a, R.id.placeOrderText) + "|" + text(a, R.id.payOrderText) + "|" + text(a, R.id.deliverOrderText));

		// Clicking pay and place hides their lines, which are emptied to 0 entries. The click on
		// deliver, the last line shown, is refused, so its 7 entries stay and its box does not
		// become selected.
		click(a.findViewById(R.id.payOrderLayout));
		click(a.findViewById(R.id.placeOrderLayout));
		click(a.findViewById(R.id.deliverOrderLayout)); // the last line shown stays
		data = ((LineChart) a.findViewById(R.id.mChart)).getData();
		assertEquals("0|0|7", data.getDataSetByIndex(0).getYVals().size() + "|" + data.getDataSetByIndex(1).getYVals().size()
				+ "|" + data.getDataSetByIndex(2).getYVals().size());
		assertFalse(a.findViewById(R.id.deliverOrderLayout).isSelected());
		// Showing pay again refills its line with 7 entries.
		click(a.findViewById(R.id.payOrderLayout));
		assertEquals(7, ((LineChart) a.findViewById(R.id.mChart)).getData().getDataSetByIndex(1).getYVals().size());
	}

	@Test
	public void visitorsShowStoredVisitsAndKeepOneLine() {
		Activity a = open("todayVisitorsLayout");
		chart(a, "浏览UV");
		click(a.findViewById(R.id.radio_button3));
		LineData data = chart(a, "浏览UV");
		List<JsonObject> visits = Store.findAll("visits", "store_id", "301");
		long uv = 0, pv = 0;
		for (int i = 0; i < 90; i++) {
			// Chart day i is visits entry 89 - i, so the first 90 stored visits must be newest
			// first for the chart to run oldest first.
			JsonObject day = visits.get(89 - i);
			assertEquals(Store.str(day, "s_date"), data.getXVals().get(i));
			assertEquals(day.get("store_uv").getAsFloat(), data.getDataSetByIndex(0).getEntryForXIndex(i).getVal(), 0);
			assertEquals(day.get("store_pv").getAsFloat(), data.getDataSetByIndex(1).getEntryForXIndex(i).getVal(), 0);
			uv += day.get("store_uv").getAsLong();
			pv += day.get("store_pv").getAsLong();
		}
		assertEquals(uv + "|" + pv, text(a, R.id.uvText) + "|" + text(a, R.id.pvText));

		click(a.findViewById(R.id.uvLayout));
		click(a.findViewById(R.id.pvLayout)); // refused while UV is hidden
		data = ((LineChart) a.findViewById(R.id.mChart)).getData();
		// UV's line is emptied while PV keeps its 90 entries, and the PV box stays unselected.
		assertTrue(data.getDataSetByIndex(0).getYVals().isEmpty());
		assertEquals(90, data.getDataSetByIndex(1).getYVals().size());
		assertFalse(a.findViewById(R.id.pvLayout).isSelected());
	}
}
