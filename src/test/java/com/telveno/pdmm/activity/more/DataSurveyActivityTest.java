/*
 * Checks the data-survey screen against the backend fixture. Once the report text appears, the
 * seven-day cash total, yesterday's order count and the store's visitor figure must match values
 * recomputed from Store through DataStatisticsActivityTest helpers. Each of the three rows must
 * then start DataStatisticsActivity with its own "type" extra.
 */
package com.telveno.pdmm.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.activity.MainActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.Duration;

import backend.Store;

public class DataSurveyActivityTest extends AppTestBase {

	@Test
	public void showsReportFiguresAndEachRowOpensItsStatistics() {
		MainActivity main = loginAs("13800000000", "123456");
		final DataSurveyActivity s = (DataSurveyActivity) start(new Intent(main, DataSurveyActivity.class));
		idleUntil("report", new Condition() {
			public boolean holds() {
				return s.cashText.length() > 0;
			}
		});
		BigDecimal cash = BigDecimal.ZERO;
		// Days -6 through 0 are seven days ending today, and both income figures of each day are
		// added to the total.
		for (int d = -6; d <= 0; d++) {
			BigDecimal[] v = DataStatisticsActivityTest.income(Store.date(d));
			cash = cash.add(v[0]).add(v[1]);
		}
		// The screen shows the total as a double turned into a string, so the expected value goes
		// through doubleValue() as well.
		assertEquals(cash.doubleValue() + "", s.cashText.getText().toString());
		assertEquals(DataStatisticsActivityTest.orders(Store.date(-1)).size() + "", s.v1Text.getText().toString());
		assertEquals(Store.str(Store.findAll("visits", "store_id", "301").get(0), "store_uv"), s.storeUvText.getText().toString());

		String[] types = {"sevenDaysRevenueLayout", "yesterdayOrderLayout", "todayVisitorsLayout"};
		int i = 0;
		for (View row : new View[] {s.sevenDaysRevenueLayout, s.yesterdayOrderLayout, s.todayVisitorsLayout}) {
			// Letting 600 ms of main-looper time pass before each click keeps consecutive taps
			// apart, as SettingActivityTest does before its click.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			row.performClick();
			Intent next = shadowOf(s).getNextStartedActivity();
			assertEquals(DataStatisticsActivity.class.getName(), next.getComponent().getClassName());
			// types[i] pairs with the i-th row in the array above, so the two arrays must stay in
			// the same order.
			assertEquals(types[i++], next.getStringExtra("type"));
		}
	}
}
