/*
 * Stand-in for the app's backend: mallIndexServer, the start-up call that needs no session.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MallIndexServer {
	/** {} -> FirstLoginList: a new session's JSESSIONID, the three base URLs, imgs and version (null when none) */
	public static Object mallIndex(Session session, JsonObject params) {
		JsonObject r = new JsonObject();
		r.addProperty("JSESSIONID", Session.create().id);
		r.addProperty("root_url", BackendServer.ROOT_URL);
		r.addProperty("upload_url", BackendServer.ROOT_URL + "/upload");
		r.addProperty("resource_url", BackendServer.ROOT_URL + "/resource");
		r.add("imgs", Store.list("imgs"));
		JsonElement version = Store.data.get("version");
		if (version != null && version.isJsonObject()) {
			r.add("version", version);
		}
		return r;
	}
}
