/*
 * Stand-in for the app's backend: voucherServer, the coupons (VoucherAction) of the current store.
 * A coupon's state is worked out when it is asked for: "1" not started, "2" running, "3" ended or
 * invalidated (invalidVoucher stores state "3", which then stays).
 */
package backend;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class VoucherServer {

	/** {state "1"|"2"|"3" ("" all), limit, currentPage} -> a page of the store's coupons, newest first */
	public static Object voucherList(Session session, JsonObject params) {
		String state = Store.str(params, "state");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject v : Store.findAll("vouchers", "store_id", session.store_id)) {
			JsonObject o = withState(v);
			if (state == null || state.isEmpty() || state.equals(Store.str(o, "state"))) {
				rows.add(o);
			}
		}
		return Store.page(Store.newestFirst(rows, "create_time"), params);
	}

	/**
	 * {action_name, amount, voucher_total, begin_time, end_time ("yyyy-MM-dd HH:mm"), order_amount,
	 * is_use "1"|"0", all_good 1 whole store | 2 chosen products, goodsId "id,id"} -> the stored coupon
	 */
	public static Object grantVoucher(Session session, JsonObject params) {
		String name = Store.str(params, "action_name");
		if (name == null || name.trim().isEmpty()) {
			throw new ServiceException(1, "请输入优惠券名称");
		}
		if (name.length() > 20) {
			throw new ServiceException(1, "优惠券名称不能超过20个字");
		}
		double amount = number(params, "amount", "面值不合法");
		if (amount <= 0) {
			throw new ServiceException(1, "面值必须大于0");
		}
		long total;
		try {
			total = Long.parseLong(Store.str(params, "voucher_total"));
		} catch (NumberFormatException e) {
			total = 0;
		}
		if (total <= 0) {
			throw new ServiceException(1, "发送总量必须是正整数");
		}
		long begin = time(Store.str(params, "begin_time"), "生效时间不合法");
		long end = time(Store.str(params, "end_time"), "过期时间不合法");
		if (begin >= end) {
			throw new ServiceException(1, "过期时间必须大于生效时间");
		}
		if (end <= System.currentTimeMillis()) {
			throw new ServiceException(1, "过期时间必须晚于当前时间");
		}
		double orderAmount = number(params, "order_amount", "订单限制金额不合法");
		String isUse = Store.str(params, "is_use");
		if (!"1".equals(isUse) && !"0".equals(isUse)) {
			throw new ServiceException(1, "请设置领取设置");
		}
		String allGood = Store.str(params, "all_good");
		String goodsId = "";
		if ("2".equals(allGood)) {
			goodsId = Store.str(params, "goodsId");
			if (goodsId == null || goodsId.isEmpty()) {
				throw new ServiceException(1, "请选择指定商品");
			}
			for (String id : goodsId.split(",")) {
				JsonObject p = Store.find("products", "product_id", id);
				if (p == null || !session.store_id.equals(Store.str(p, "store_id")) || "3".equals(Store.str(p, "state"))) {
					throw new ServiceException(1, "商品不存在:" + id);
				}
			}
		} else if (!"1".equals(allGood)) {
			throw new ServiceException(1, "请设置使用设置");
		}
		JsonObject v = new JsonObject();
		v.addProperty("action_id", Store.nextId("vouchers", "action_id"));
		v.addProperty("store_id", session.store_id);
		v.addProperty("user_id", session.user_id);
		v.addProperty("action_name", name);
		v.addProperty("amount", amount);
		v.addProperty("order_amount", orderAmount);
		v.addProperty("is_use", isUse);
		v.addProperty("all_good", Integer.parseInt(allGood));
		v.addProperty("goodsId", goodsId);
		v.addProperty("voucher_total", total);
		v.addProperty("surplus_num", total);
		v.addProperty("begin_time", format().format(begin));
		v.addProperty("end_time", format().format(end));
		v.addProperty("create_time", System.currentTimeMillis());
		JsonObject o = withState(v);
		v.add("state", o.get("state"));
		Store.list("vouchers").add(v);
		return o;
	}

	/** {action_id} -> the store's coupon with its state */
	public static Object findVoucher(Session session, JsonObject params) {
		return withState(voucher(session, params));
	}

	/** {action_id} -> null; the coupon ends now (state "3") */
	public static Object invalidVoucher(Session session, JsonObject params) {
		JsonObject v = voucher(session, params);
		if ("3".equals(Store.str(withState(v), "state"))) {
			throw new ServiceException(1, "该优惠券已失效");
		}
		v.addProperty("state", "3");
		return null;
	}

	private static JsonObject voucher(Session session, JsonObject params) {
		JsonObject v = Store.find("vouchers", "action_id", Store.str(params, "action_id"));
		if (v == null || !Store.str(v, "store_id").equals(session.store_id)) {
			throw new ServiceException(1, "优惠券不存在");
		}
		return v;
	}

	/** a copy with the state of now: "3" once invalidated or past end_time, "1" before begin_time, else "2" */
	static JsonObject withState(JsonObject v) {
		JsonObject o = v.deepCopy();
		long now = System.currentTimeMillis();
		String state = "2";
		if ("3".equals(Store.str(v, "state")) || now >= time(Store.str(v, "end_time"), "过期时间不合法")) {
			state = "3";
		} else if (now < time(Store.str(v, "begin_time"), "生效时间不合法")) {
			state = "1";
		}
		o.addProperty("state", state);
		return o;
	}

	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/** "yyyy-MM-dd HH:mm" or with seconds -> epoch millis; refused with msg otherwise */
	private static long time(String text, String msg) {
		if (text == null || !text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) {
			throw new ServiceException(1, msg);
		}
		try {
			SimpleDateFormat f = format();
			f.setLenient(false);
			return f.parse(text.length() == 16 ? text + ":00" : text).getTime();
		} catch (ParseException e) {
			throw new ServiceException(1, msg);
		}
	}

	/** a money amount of at most two decimals, at least 0; refused with msg otherwise */
	private static double number(JsonObject params, String field, String msg) {
		String text = Store.str(params, field);
		if (text == null || !text.matches("(0|[1-9]\\d*)(\\.\\d{1,2})?")) {
			throw new ServiceException(1, msg);
		}
		return Double.parseDouble(text);
	}
}
