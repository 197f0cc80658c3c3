/*
 * Stand-in for the app's backend: intentionOrderServer, the buyers' grab orders (requests any store
 * may take): the open ones, the current store's, one by id, and taking one.
 */
package backend;

import com.google.gson.JsonObject;


public class IntentionOrderServer {

	/** {limit, currentPage} -> one page of IntentionOrder: the open ones (order_state 0), newest first */
	public static Object findRobOrders(Session session, JsonObject params) {
		return Store.page(Store.newestFirst(Store.findAll("intentionOrders", "order_state", 0), "create_time"), params);
	}

	/** {limit, currentPage} -> one page of IntentionOrder: those the current store has taken, newest first */
	public static Object findStoreOrder(Session session, JsonObject params) {
		return Store.page(Store.newestFirst(Store.findAll("intentionOrders", "receive_store_id", session.store_id), "create_time"), params);
	}

	/** {order_id} -> IntentionOrder */
	public static Object findIntentionOrderById(Session session, JsonObject params) {
		JsonObject o = Store.find("intentionOrders", "order_id", Store.str(params, "order_id"));
		if (o == null) {
			throw new ServiceException(1, "需求单不存在");
		}
		return o;
	}

	/** {order_id} -> null: an open order (0) is taken (1) by the current store; one already taken is refused */
	public static Object robOrder(Session session, JsonObject params) {
		JsonObject o = (JsonObject) findIntentionOrderById(session, params);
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

}
