/*
 * Robolectric tests for the store situation screen: the seven-day income chart, the headline
 * figures, the income cache, the shortcut buttons and the tip shown for a company under audit. The
 * helper income recomputes each expected day straight from the backend Store's orders, so the
 * assertions follow the fixture rather than hard-coded sums. open starts the activity and idles
 * until both the chart data and the cash text have arrived, because they are filled after the
 * activity starts. The application cache entry "income_301" is shared between tests and decides
 * whether the screen shows cached income or asks the server.
 */
package com.telveno.pdmm.activity.situation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.activity.more.DataStatisticsActivity;
import com.telveno.pdmm.activity.product.ProductAddActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.model.IncomeCalculate;
import com.telveno.pdmm.model.IncomePo;

import com.telveno.pdmm.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import backend.Store;

public class SituationActivityTest extends AppTestBase {

	/** the stored income of store 301 on a day: {online, offline}, paid and not returned orders (2, 3, 4, 6) */
	private static BigDecimal[] income(String date) {
		// Index 0 sums orders whose config_id is "1" and index 1 sums every other config_id, so
		// the two slots always add up to the day's total.
		BigDecimal[] v = {BigDecimal.ZERO, BigDecimal.ZERO};
		for (JsonObject o : Store.findAll("orders", "store_id", "301")) {
			// Orders are kept when their creation day matches and their status string occurs
			// within "2346", which covers the single statuses 2, 3, 4 and 6.
			if (date.equals(Store.dateOf(o.get("create_time").getAsLong())) && "2346".contains(Store.str(o, "orderstatus"))) {
				int i = "1".equals(Store.str(o, "config_id")) ? 0 : 1;
				v[i] = v[i].add(o.get("total_mount").getAsBigDecimal());
			}
		}
		return v;
	}

	private static SituationActivity open(MainActivity main) {
		final SituationActivity s = (SituationActivity) start(new Intent(main, SituationActivity.class));
		// Reading the chart or cash text before both are set would see empty data, so the test
		// idles until each is present.
		idleUntil("income and store figures", new Condition() {
			public boolean holds() {
				return s.mChart.getData() != null && s.cashText.length() > 0;
			}
		});
		return s;
	}


	@Test
	public void showsSevenDayIncomeLinesAndStoreFigures() {
		SituationActivity s = open(loginAs("13800000000", "123456"));
		LineData data = s.mChart.getData();
		BigDecimal sum = BigDecimal.ZERO;
		// i runs 0..6 and maps to day offsets -6..0, so x index 0 is six days ago and index 6 is
		// today.
		for (int i = 0; i < 7; i++) {
			BigDecimal[] v = income(Store.date(i - 6));
			assertEquals(Store.date(i - 6), data.getXVals().get(i));
			// Data set 0 is the total, 1 the config "1" part and 2 the rest; the chart holds
			// floats, hence the 0.001 tolerance.
			assertEquals(v[0].add(v[1]).floatValue(), data.getDataSetByIndex(0).getEntryForXIndex(i).getVal(), 0.001);
			assertEquals(v[0].floatValue(), data.getDataSetByIndex(1).getEntryForXIndex(i).getVal(), 0.001);
			assertEquals(v[1].floatValue(), data.getDataSetByIndex(2).getEntryForXIndex(i).getVal(), 0.001);
			sum = sum.add(v[0]).add(v[1]);
		}
		// A positive sum makes sure the fixture has income, so the cash check cannot pass on an
		// all-zero week.
		assertTrue(sum.signum() > 0);
		// The cash text is the yen sign and the seven-day sum as a double, e.g. a sum of 12.5
		// shows "￥12.5".
		assertEquals("￥" + sum.doubleValue(), s.cashText.getText().toString());
		int yesterday = 0;
		// This count takes every order created yesterday, whatever its status.
		for (JsonObject o : Store.findAll("orders", "store_id", "301")) {
			yesterday += Store.date(-1).equals(Store.dateOf(o.get("create_time").getAsLong())) ? 1 : 0;
		}
		assertEquals(yesterday + "", s.v1Text.getText().toString());
		// The first visits row of store 301 is expected to be dated today, and its store_uv is the
		// shown visitor figure.
		JsonObject visit = Store.findAll("visits", "store_id", "301").get(0);
		assertEquals(Store.date(0), Store.str(visit, "s_date"));
		assertEquals(Store.str(visit, "store_uv"), s.storeUvText.getText().toString());
		assertTrue(MainApplication.getInstance().getaCache().getAsObject("income_301") instanceof IncomeCalculate);
	}

	@Test
	public void incomeComesFromTheCacheUntilItExpires() {
		MainActivity main = loginAs("13800000000", "123456");
		IncomeCalculate cached = new IncomeCalculate();
		IncomePo day = new IncomePo();
		day.date = "cached";
		day.total = 1;
		cached.str_7.add(day);
		// A cached IncomeCalculate with one day labelled "cached" is stored with a positive
		// lifetime under the key the screen reads.
		MainApplication.getInstance().getaCache().put("income_301", cached, 3600);
		SituationActivity s = (SituationActivity) start(new Intent(main, SituationActivity.class));
		// No idling is needed: a live cache entry is shown as soon as the activity starts.
		assertEquals("cached", s.mChart.getData().getXVals().get(0));

		// Lifetime -1 makes the entry already expired, so the next start must fetch from the
		// server, whose first day is six days back.
		MainApplication.getInstance().getaCache().put("income_301", cached, -1);
		final SituationActivity fresh = (SituationActivity) start(new Intent(main, SituationActivity.class));
		idleUntil("income from the server", new Condition() {
			public boolean holds() {
				return fresh.mChart.getData() != null;
			}
		});
		assertEquals(Store.date(-6), fresh.mChart.getData().getXVals().get(0));
	}

	@Test
	public void shortcutsOpenTheirScreens() {
		MainActivity main = loginAs("13800000000", "123456");
		SituationActivity s = open(main);
		click(s.findViewById(R.id.sjLayout));
		assertEquals(ProductAddActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		click(s.findViewById(R.id.llLayout));
		Intent stats = shadowOf(s).getNextStartedActivity();
		assertEquals(DataStatisticsActivity.class.getName(), stats.getComponent().getClassName());
		assertEquals("sevenDaysRevenueLayout", stats.getStringExtra("type"));
		click(s.findViewById(R.id.fhLayout));
		// The fhLayout shortcut switches the main tab host to "THREE" and leaves selectPosition 1
		// in the shared param map.
		assertEquals("THREE", main.getTabHost().getCurrentTabTag());
		assertEquals(1, MainApplication.getInstance().getParamMap().get("selectPosition"));
		click(s.findViewById(R.id.btnTopRightImageOption));
		// The share button starts a chooser, and the shared text sits in the wrapped EXTRA_INTENT.
		Intent share = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/wx/store/queryDetail.do?store_id=301"));
	}

	@Test
	public void companyUnderAuditGetsTheTipInsteadOfAddProduct() {
		saveUser("13800000001", "123456");
		// The default store is set to 302 before launch, so the screen loads that store of the
		// second account.
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setDefaultMallStoreId("302");
		SituationActivity s = open(launchTo(MainActivity.class));
		click(s.findViewById(R.id.sjLayout));
		assertToast(s.getString(R.string.audit_state_tip));
		// The audit tip replaces the product screen, so no activity is started.
		assertNull(shadowOf(s).getNextStartedActivity());
	}
}
