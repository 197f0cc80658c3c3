/*
 * Stand-in for the app's backend: orderServer, the current store's orders (list, search, price
 * change, delivery, return, close) and the carriers. Orders are kept without their display names:
 * each reply derives orderStateName, payment_config_name, deliverytypename and store_name.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderServer {

	/**
	 * {orderstatus, config_id, limit, currentPage} from the status tabs, or {keyword (ordersn or
	 * ship_name), kssj, jssj (yyyy-MM-dd, both days included), limit, currentPage} from the search:
	 * the store's orders matching every filter sent non-empty, newest first, one page of OrderPo
	 */
	public static Object findOrderList(Session session, JsonObject params) {
		String status = text(params, "orderstatus"), config = text(params, "config_id"), keyword = text(params, "keyword");
		String from = text(params, "kssj"), to = text(params, "jssj");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : Store.findAll("orders", "store_id", session.store_id)) {
			String day = Store.dateOf(o.get("create_time").getAsLong());
			if (status != null && !status.equals(Store.str(o, "orderstatus"))
					|| config != null && !config.equals(Store.str(o, "config_id"))
					|| keyword != null && !Store.str(o, "ordersn").contains(keyword) && !Store.str(o, "ship_name").contains(keyword)
					|| from != null && day.compareTo(from) < 0 || to != null && day.compareTo(to) > 0) {
				continue;
			}
			rows.add(orderVo(o));
		}
		return Store.page(Store.newestFirst(rows, "create_time"), params);
	}

	/** {order_id, product_total_price, deliveryfee} -> null: total_mount = price + freight - remit_fee, for an online order waiting for payment */
	public static Object editPrice(Session session, JsonObject params) {
		JsonObject o = order(session, params, "只有待付款的在线支付订单可以改价", "0");
		if (!"1".equals(Store.str(o, "config_id"))) {
			throw new ServiceException(1, "只有待付款的在线支付订单可以改价");
		}
		BigDecimal price, fee;
		try {
			price = new BigDecimal(Store.str(params, "product_total_price"));
			fee = new BigDecimal(Store.str(params, "deliveryfee"));
		} catch (RuntimeException e) {
			throw new ServiceException(1, "价格不合法");
		}
		BigDecimal remit = o.has("remit_fee") ? o.get("remit_fee").getAsBigDecimal() : BigDecimal.ZERO;
		BigDecimal total = price.add(fee).subtract(remit);
		if (price.signum() < 0 || fee.signum() < 0) {
			throw new ServiceException(1, "价格不能为负数");
		}
		if (total.signum() <= 0) {
			throw new ServiceException(1, "改价之后,总价必须大于0元");
		}
		o.addProperty("product_total_price", price.doubleValue());
		o.addProperty("deliveryfee", fee.doubleValue());
		o.addProperty("total_mount", total.doubleValue());
		return null;
	}

	/** {order_id[, delivery_sn, corp_id, delivery_corp_name, bm]} -> null: 2 -> 3, the logistics fields kept on the order */
	public static Object deliverGoods(Session session, JsonObject params) {
		JsonObject o = order(session, params, "只有待发货的订单可以发货", "2");
		String corpId = text(params, "corp_id");
		if (corpId != null) {
			if (Store.find("corps", "corp_id", corpId) == null) {
				throw new ServiceException(1, "物流公司不存在");
			}
			if (text(params, "delivery_sn") == null) {
				throw new ServiceException(1, "请输入快递单号");
			}
			for (String f : new String[]{"delivery_sn", "corp_id", "delivery_corp_name", "bm"}) {
				o.add(f, params.get(f));
			}
		}
		o.addProperty("orderstatus", 3);
		o.addProperty("delivery_time", Store.now());
		return null;
	}

	/** {order_id} -> null: a return asked for (6) is agreed to (7) */
	public static Object confirmRefund(Session session, JsonObject params) {
		order(session, params, "该订单没有待处理的退货申请", "6").addProperty("orderstatus", 7);
		return null;
	}

	/** {order_id} -> null: an order waiting for payment (0) or shipping (2) is closed (5) */
	public static Object cancelOrder(Session session, JsonObject params) {
		order(session, params, "只有待付款或待发货的订单可以关闭", "0", "2").addProperty("orderstatus", 5);
		return null;
	}

	/** {} -> {entities:[OdDeliveryCorp]} in their sn order */
	public static Object findAllCorp(Session session, JsonObject params) {
		List<JsonObject> corps = Store.findAll("corps", null, null);
		Collections.sort(corps, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("sn").getAsLong(), b.get("sn").getAsLong());
			}
		});
		return Store.entities(corps);
	}

	/** the stored order params.order_id of the current store, refused with message unless its status is one of statuses */
	private static JsonObject order(Session session, JsonObject params, String message, String... statuses) {
		JsonObject o = Store.find("orders", "order_id", Store.str(params, "order_id"));
		if (o == null || !Store.str(o, "store_id").equals(session.store_id)) {
			throw new ServiceException(1, "订单不存在");
		}
		for (String s : statuses) {
			if (s.equals(Store.str(o, "orderstatus"))) {
				return o;
			}
		}
		throw new ServiceException(1, message);
	}

	/** a copy of a stored order as OrderPo, with its display names */
	private static JsonObject orderVo(JsonObject o) {
		JsonObject r = o.deepCopy();
		int status = o.get("orderstatus").getAsInt();
		String[] states = {"待付款", "已付款", "待发货", "已发货", "已完成", "已关闭", "申请退货", "已退货"};
		r.addProperty("orderStateName", status >= 0 && status < states.length ? states[status] : "");
		String config = Store.str(o, "config_id");
		r.addProperty("payment_config_name", "1".equals(config) ? "在线支付" : "2".equals(config) ? "货到付款" : "3".equals(config) ? "到店自提" : "");
		r.addProperty("deliverytypename", "2".equals(Store.str(o, "type_id")) ? "到店自提" : "快递配送");
		r.addProperty("store_name", Store.str(Store.find("stores", "store_id", Store.str(o, "store_id")), "store_name"));
		return r;
	}

	/** the parameter as text, null when absent or empty */
	private static String text(JsonObject params, String field) {
		String s = Store.str(params, field);
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}
}
