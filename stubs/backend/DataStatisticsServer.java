/*
 * Stand-in for the app's backend: dataStatisticsServer, the dashboard and statistics figures of the
 * current store, computed from the stored orders and visits. Windows of 7, 30 and 90 days end today,
 * one entry a day ("yyyy-MM-dd"), oldest first, days without data as zero. An order counts on the
 * day it was created: placed = every order, paid = past 待付款 and not closed (2, 3, 4, 6, 7),
 * shipped = 3, 4, 6, 7; income = total_mount of orders paid and not returned (2, 3, 4, 6), online
 * for 在线支付 (config 1), offline for 货到付款 / 到店自提.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class DataStatisticsServer {
	private static final int[] WINDOWS = {7, 30, 90};
	private static final List<String> PAID = Arrays.asList("2", "3", "4", "6", "7");
	private static final List<String> SHIPPED = Arrays.asList("3", "4", "6", "7");
	private static final List<String> INCOME = Arrays.asList("2", "3", "4", "6");

	/** {} -> IncomeCalculate: str_N [{date, cash_online, cash_offline, total}], sum_N {sum_cash, avg_cash, max_cash} */
	public static Object incomeData(Session session, JsonObject params) {
		JsonObject r = new JsonObject();
		for (int n : WINDOWS) {
			JsonArray days = new JsonArray();
			BigDecimal sum = BigDecimal.ZERO, max = BigDecimal.ZERO;
			for (int d = 1 - n; d <= 0; d++) {
				BigDecimal online = income(session.store_id, Store.date(d), true);
				BigDecimal offline = income(session.store_id, Store.date(d), false);
				JsonObject day = new JsonObject();
				day.addProperty("date", Store.date(d));
				day.addProperty("cash_online", online);
				day.addProperty("cash_offline", offline);
				day.addProperty("total", online.add(offline));
				days.add(day);
				sum = sum.add(online).add(offline);
				max = max.max(online.add(offline));
			}
			JsonObject total = new JsonObject();
			total.addProperty("sum_cash", sum);
			total.addProperty("avg_cash", sum.divide(new BigDecimal(n), 2, BigDecimal.ROUND_HALF_UP));
			total.addProperty("max_cash", max);
			r.add("str_" + n, days);
			r.add("sum_" + n, total);
		}
		return r;
	}

	/** {} -> OrderReportCalculate: str_N [{s_date, v1 placed, v2 paid, v3 shipped}], sum_N the window's totals */
	public static Object orderData(Session session, JsonObject params) {
		JsonObject r = new JsonObject();
		for (int n : WINDOWS) {
			JsonArray days = new JsonArray();
			long[] sum = new long[3];
			for (int d = 1 - n; d <= 0; d++) {
				long[] v = orders(session.store_id, Store.date(d));
				JsonObject day = new JsonObject();
				day.addProperty("s_date", Store.date(d));
				for (int i = 0; i < 3; i++) {
					day.addProperty("v" + (i + 1), v[i]);
					sum[i] += v[i];
				}
				days.add(day);
			}
			JsonObject total = new JsonObject();
			for (int i = 0; i < 3; i++) {
				total.addProperty("v" + (i + 1), sum[i]);
			}
			r.add("str_" + n, days);
			r.add("sum_" + n, total);
		}
		return r;
	}

	/** {} -> VisitReportCalculate: str_N [{s_date, store_uv, store_pv}], sum_N the window's totals */
	public static Object visitData(Session session, JsonObject params) {
		JsonObject r = new JsonObject();
		for (int n : WINDOWS) {
			JsonArray days = new JsonArray();
			long uv = 0, pv = 0;
			for (int d = 1 - n; d <= 0; d++) {
				long[] v = visits(session.store_id, Store.date(d));
				JsonObject day = new JsonObject();
				day.addProperty("s_date", Store.date(d));
				day.addProperty("store_uv", v[0]);
				day.addProperty("store_pv", v[1]);
				days.add(day);
				uv += v[0];
				pv += v[1];
			}
			JsonObject total = new JsonObject();
			total.addProperty("store_uv", uv);
			total.addProperty("store_pv", pv);
			r.add("str_" + n, days);
			r.add("sum_" + n, total);
		}
		return r;
	}

	/** {} -> DataReportPo {cash: income of the last 7 days, v1: orders placed yesterday, store_uv: visitors today} */
	public static Object reportData(Session session, JsonObject params) {
		JsonObject r = new JsonObject();
		r.addProperty("cash", income7(session.store_id));
		r.addProperty("v1", orders(session.store_id, Store.date(-1))[0]);
		r.addProperty("store_uv", visits(session.store_id, Store.date(0))[0]);
		return r;
	}

	/** {} -> StoreIndexData {total: income of the last 7 days, v1: orders placed yesterday, store_uv: visitors today, cash: withdrawable} */
	public static Object storeIndex(Session session, JsonObject params) {
		JsonObject r = new JsonObject();
		r.addProperty("total", income7(session.store_id));
		r.addProperty("v1", String.valueOf(orders(session.store_id, Store.date(-1))[0]));
		r.addProperty("store_uv", String.valueOf(visits(session.store_id, Store.date(0))[0]));
		JsonObject account = Store.find("accounts", "store_id", session.store_id);
		r.addProperty("cash", account == null ? "0" : Store.str(account, "withdraw_cmount"));
		return r;
	}

	private static BigDecimal income7(String storeId) {
		BigDecimal sum = BigDecimal.ZERO;
		for (int d = -6; d <= 0; d++) {
			sum = sum.add(income(storeId, Store.date(d), true)).add(income(storeId, Store.date(d), false));
		}
		return sum;
	}

	/** the day's income of the store: online (config 1) or offline (the others) */
	private static BigDecimal income(String storeId, String date, boolean online) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject o : Store.findAll("orders", "store_id", storeId)) {
			if (date.equals(day(o)) && INCOME.contains(Store.str(o, "orderstatus"))
					&& online == "1".equals(Store.str(o, "config_id"))) {
				sum = sum.add(o.get("total_mount").getAsBigDecimal());
			}
		}
		return sum;
	}

	/** the day's orders of the store: {placed, paid, shipped} */
	private static long[] orders(String storeId, String date) {
		long[] v = new long[3];
		for (JsonObject o : Store.findAll("orders", "store_id", storeId)) {
			if (date.equals(day(o))) {
				String state = Store.str(o, "orderstatus");
				v[0]++;
				v[1] += PAID.contains(state) ? 1 : 0;
				v[2] += SHIPPED.contains(state) ? 1 : 0;
			}
		}
		return v;
	}

	/** the day an order was created, null when it has no time */
	private static String day(JsonObject o) {
		return o.has("create_time") && !o.get("create_time").isJsonNull() ? Store.dateOf(o.get("create_time").getAsLong()) : null;
	}

	/** the day's {store_uv, store_pv} of the store, zero when none is stored */
	private static long[] visits(String storeId, String date) {
		for (JsonObject v : Store.findAll("visits", "store_id", storeId)) {
			if (date.equals(Store.str(v, "s_date"))) {
				return new long[] {v.get("store_uv").getAsLong(), v.get("store_pv").getAsLong()};
			}
		}
		return new long[2];
	}
}
