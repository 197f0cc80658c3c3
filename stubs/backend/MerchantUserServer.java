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

	/** {account, password, nick_name, recommend_code, smsCode} -> null: a new user without company or store */
	public static Object registerUser(Session session, JsonObject params) {
		String account = Store.str(params, "account"), password = Store.str(params, "password");
		if (account == null || !account.matches("1\\d{10}")) {
			throw new ServiceException(1, "手机号码格式不正确");
		}
		if (Store.find("users", "account", account) != null) {
			throw new ServiceException(1, "该手机号已注册");
		}
		checkPassword(password);
		String nick = Store.str(params, "nick_name");
		if (nick == null || nick.isEmpty()) {
			throw new ServiceException(1, "请输入个人昵称");
		}
		if (!Store.checkSms(account, "register", Store.str(params, "smsCode"))) {
			throw new ServiceException(1, "短信验证码错误");
		}
		String id = Store.nextId("users", "usersId");
		JsonObject detail = new JsonObject();
		detail.addProperty("user_id", id);
		detail.addProperty("user_point", 0);
		detail.addProperty("nick_name", nick);
		detail.addProperty("create_time", System.currentTimeMillis());
		JsonObject user = new JsonObject();
		user.addProperty("usersId", id);
		user.addProperty("username", account);
		user.addProperty("account", account);
		user.addProperty("password", password);
		user.addProperty("state", "1");
		user.add("recommend_code", params.get("recommend_code"));
		user.add("userDetail", detail);
		Store.list("users").add(user);
		return null;
	}

	/** {account, password, smsCode} -> null: the new password replaces the old one */
	public static Object forgetPassword(Session session, JsonObject params) {
		JsonObject user = Store.find("users", "account", Store.str(params, "account"));
		if (user == null) {
			throw new ServiceException(1, "该手机号未注册");
		}
		checkPassword(Store.str(params, "password"));
		if (!Store.checkSms(Store.str(user, "account"), "findpwd", Store.str(params, "smsCode"))) {
			throw new ServiceException(1, "短信验证码错误");
		}
		user.add("password", params.get("password"));
		return null;
	}

	/** 6-20 letters and digits, both present */
	static void checkPassword(String password) {
		if (password == null || !password.matches("[A-Za-z0-9]{6,20}") || password.matches("\\d+") || password.matches("[A-Za-z]+")) {
			throw new ServiceException(1, "请输入6-20位字母和数字组合的密码");
		}
	}

	/** {company_name, area_code, company_address, store_name, category_id, contact_name[, area_id]} -> MallStore: the user's company (under audit) and first store */
	public static Object createCompany(Session session, JsonObject params) {
		if (Store.find("companies", "user_id", session.user_id) != null) {
			throw new ServiceException(1, "您已创建过公司");
		}
		if (Store.find("regions", "latn_id", Store.str(params, "area_code")) == null) {
			throw new ServiceException(1, "请选择公司地址");
		}
		JsonObject company = new JsonObject();
		company.addProperty("company_id", Store.nextId("companies", "company_id"));
		company.addProperty("user_id", session.user_id);
		company.add("company_name", params.get("company_name"));
		company.add("company_address", params.get("company_address"));
		company.add("area_code", params.get("area_code"));
		company.addProperty("state", "0");
		company.addProperty("create_time", System.currentTimeMillis());
		company.addProperty("isLanLan", false);
		Store.list("companies").add(company);
		params.add("company_id", company.get("company_id"));
		params.addProperty("contact_phone", Store.str(session.user(), "account"));
		return newStore(session, params);
	}

	/** {store_name, category_id, contact_name, contact_phone, company_id[, area_id]} -> MallStore: another store of the user's company */
	public static Object createStore(Session session, JsonObject params) {
		JsonObject company = Store.find("companies", "company_id", Store.str(params, "company_id"));
		if (company == null || !session.user_id.equals(Store.str(company, "user_id"))) {
			throw new ServiceException(1, "公司不存在");
		}
		return newStore(session, params);
	}

	private static JsonObject newStore(Session session, JsonObject params) {
		String name = Store.str(params, "store_name");
		if (name == null || name.isEmpty()) {
			throw new ServiceException(1, "请填写店铺名称");
		}
		if (Store.find("categories", "category_id", Store.str(params, "category_id")) == null) {
			throw new ServiceException(1, "请选择主营类目");
		}
		JsonObject store = new JsonObject();
		store.addProperty("store_id", Store.nextId("stores", "store_id"));
		store.addProperty("user_id", session.user_id);
		store.add("company_id", params.get("company_id"));
		store.addProperty("store_name", name);
		store.add("category_id", params.get("category_id"));
		store.add("contact_name", params.get("contact_name"));
		store.add("contact_phone", params.get("contact_phone"));
		store.add("area_id", params.get("area_id"));
		store.addProperty("create_time", System.currentTimeMillis());
		Store.list("stores").add(store);
		return Store.storeVo(store);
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
