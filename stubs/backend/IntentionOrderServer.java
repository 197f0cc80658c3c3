/*
 * Stand-in for the app's backend: intentionOrderServer, the buyers' grab orders (requests any store
 * may take): the open ones, the current store's, one by id, and taking one. Each order is answered
 * with its distance from the current store.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class IntentionOrderServer {

	/** {limit, currentPage} -> one page of IntentionOrder: the open ones (order_state 0), newest first */
	public static Object findRobOrders(Session session, JsonObject params) {
		return Store.page(orderVos(session, Store.newestFirst(Store.findAll("intentionOrders", "order_state", 0), "create_time")), params);
	}

	/** {limit, currentPage} -> one page of IntentionOrder: those the current store has taken, newest first */
	public static Object findStoreOrder(Session session, JsonObject params) {
		return Store.page(orderVos(session, Store.newestFirst(Store.findAll("intentionOrders", "receive_store_id", session.store_id), "create_time")), params);
	}

	/** {order_id} -> IntentionOrder */
	public static Object findIntentionOrderById(Session session, JsonObject params) {
		return orderVo(session, find(params));
	}

	/** {order_id} -> null: an open order (0) is taken (1) by the current store; one already taken is refused */
	public static Object robOrder(Session session, JsonObject params) {
		JsonObject o = find(params);
		if (o.get("order_state").getAsInt() != 0) {
			throw new ServiceException(1, "手慢了，该需求单已被抢");
		}
		JsonObject store = session.store();
		o.addProperty("order_state", 1);
		o.addProperty("receive_store_id", session.store_id);
		o.addProperty("store_id", session.store_id);
		o.addProperty("receive_store_name", Store.str(store, "store_name"));
		o.addProperty("receive_user_id", session.user_id);
		o.addProperty("receive_time", Store.now());
		o.addProperty("version", o.get("version").getAsLong() + 1);
		return null;
	}

	/** the stored grab order of params.order_id */
	private static JsonObject find(JsonObject params) {
		JsonObject o = Store.find("intentionOrders", "order_id", Store.str(params, "order_id"));
		if (o == null) {
			throw new ServiceException(1, "需求单不存在");
		}
		return o;
	}

	private static List<JsonObject> orderVos(Session session, List<JsonObject> rows) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			r.add(orderVo(session, o));
		}
		return r;
	}

	/** a copy of a stored grab order as IntentionOrder, with distance: whole metres from the current store's store_lb to send_lbs */
	private static JsonObject orderVo(Session session, JsonObject o) {
		JsonObject r = o.deepCopy();
		String from = Store.str(session.store(), "store_lb"), to = Store.str(o, "send_lbs");
		if (from != null && to != null) {
			r.addProperty("distance", String.valueOf(Math.round(metres(from, to))));
		}
		return r;
	}

	/** great-circle distance in metres between two "lng,lat" points (haversine, mean earth radius 6371 km) */
	private static double metres(String from, String to) {
		String[] a = from.split(","), b = to.split(",");
		double lat1 = Math.toRadians(Double.parseDouble(a[1])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
		double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(b[0]) - Double.parseDouble(a[0]));
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
