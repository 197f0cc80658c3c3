/*
 * Stand-in for the app's backend: merchantUserServer, the account methods (the store, profile and
 * settings ones are inherited from MerchantStoreServer).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class MerchantUserServer extends MerchantStoreServer {
	/** {account, password, channelId} -> MallUserData; the session is then logged in */
	public static Object login(Session session, JsonObject params) {
		JsonObject user = Store.find("users", "account", Store.str(params, "account"));
		if (user == null || !Store.str(user, "password").equals(Store.str(params, "password"))) {
			throw new ServiceException(1, "账号或密码错误");
		}
		if (params.has("channelId")) {
			user.add("channelId", params.get("channelId"));
		}
		session.user_id = Store.str(user, "usersId");
		session.store_id = Store.firstStoreId(session.user_id);
		return userData(user);
	}

	/** MallUserData of a user: {user (without password), stores:[MallStore], company, noStore 1 none / 0 some} */
	static JsonObject userData(JsonObject user) {
		JsonObject u = user.deepCopy();
		u.remove("password");
		JsonArray stores = new JsonArray();
		for (JsonObject s : Store.findAll("stores", "user_id", Store.str(user, "usersId"))) {
			stores.add(Store.storeVo(s));
		}
		JsonObject r = new JsonObject();
		r.add("user", u);
		r.add("stores", stores);
		r.add("company", Store.find("companies", "user_id", Store.str(user, "usersId")));
		r.addProperty("noStore", stores.size() == 0 ? 1 : 0);
		return r;
	}

	/** {sendType "register"|"findpwd"|"bindBank", account} -> null; the code is kept and printed */
	public static Object sendSms(Session session, JsonObject params) {
		String account = Store.str(params, "account"), type = Store.str(params, "sendType");
		if (account == null || !account.matches("1\\d{10}")) {
			throw new ServiceException(1, "手机号码格式不正确");
		}
		boolean known = Store.find("users", "account", account) != null;
		if ("register".equals(type) && known) {
			throw new ServiceException(1, "该手机号已注册");
		}
		if ("findpwd".equals(type) && !known) {
			throw new ServiceException(1, "该手机号未注册");
		}
		Store.sendSms(account, type);
		return null;
	}

	/** {} -> {entities:[PtProductCategory]} */
	public static Object findCategory(Session session, JsonObject params) {
		return Store.entities(Store.findAll("categories", null, null));
	}

	/** {parent_id} -> {entities:[MallLatn]}: the regions under parent_id ("8100000": the provinces) */
	public static Object findLant(Session session, JsonObject params) {
		return Store.entities(Store.findAll("regions", "parent_id", Store.str(params, "parent_id")));
	}

}
