/*
 * Stand-in for the app's backend: one client session, known by the JSESSIONID that
 * mallIndexServer!mallIndex hands out and the app sends back as a Cookie.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Session {
	static final Map<String, Session> all = new HashMap<String, Session>();

	public final String id = UUID.randomUUID().toString().replace("-", "");
	/** usersId of the logged-in user, null before login */
	public String user_id;
	/** current store of this request: params.store_id when sent, else the user's first store (null when none) */
	public String store_id;

	static Session create() {
		Session s = new Session();
		all.put(s.id, s);
		return s;
	}

	/** the logged-in user (stored object, UsersPo fields), null before login */
	public JsonObject user() {
		return Store.find("users", "usersId", user_id);
	}

	/** the current store (stored object, MallStore fields), null when the user has none */
	public JsonObject store() {
		return Store.find("stores", "store_id", store_id);
	}
}
