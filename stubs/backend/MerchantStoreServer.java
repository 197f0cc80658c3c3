/*
 * Stand-in for the app's backend: the store, profile and settings methods of merchantUserServer
 * (the dispatcher finds them through MerchantUserServer, which extends this class).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class MerchantStoreServer {
	/** the store fields editStore may change */
	private static final List<String> STORE_FIELDS = Arrays.asList("store_name", "store_logo", "store_img", "contact_name",
			"contact_phone", "contact_qq", "category_id", "area_id", "store_address", "store_lb", "scope", "store_desc");

	/** {head_portrait, nick_name, qq, sex, signature} -> UserDetail of the logged-in user, the fields sent changed */
	public static Object editUser(Session session, JsonObject params) {
		String nick = Store.str(params, "nick_name"), qq = Store.str(params, "qq"),
				sex = Store.str(params, "sex"), signature = Store.str(params, "signature");
		if (nick != null && nick.length() > 10) {
			throw new ServiceException(1, "昵称长度不能超过10个字");
		}
		if (qq != null && qq.length() > 20) {
			throw new ServiceException(1, "QQ号码长度不能超过20个字");
		}
		if (sex != null && !Arrays.asList("1", "2", "3").contains(sex)) {
			throw new ServiceException(1, "性别不正确");
		}
		if (signature != null && signature.length() > 100) {
			throw new ServiceException(1, "个人签名长度不能超过100个字");
		}
		JsonObject detail = session.user().getAsJsonObject("userDetail");
		for (String field : Arrays.asList("head_portrait", "nick_name", "qq", "sex", "signature")) {
			if (params.has(field)) {
				detail.add(field, params.get(field));
			}
		}
		detail.addProperty("update_time", System.currentTimeMillis());
		return detail;
	}

	/** {store_id} -> MallStore of one of the user's stores */
	public static Object findStore(Session session, JsonObject params) {
		return Store.storeVo(ownStore(session));
	}

	/** {store_id, any of STORE_FIELDS} -> the whole MallStore; only the fields sent are changed */
	public static Object editStore(Session session, JsonObject params) {
		JsonObject store = ownStore(session);
		String name = Store.str(params, "contact_name"), phone = Store.str(params, "contact_phone"),
				lb = Store.str(params, "store_lb"), desc = Store.str(params, "store_desc");
		if (params.has("store_name") && (Store.str(params, "store_name") == null || Store.str(params, "store_name").isEmpty())) {
			throw new ServiceException(1, "请填写店铺名称");
		}
		if (params.has("contact_name") && (name == null || name.isEmpty() || name.length() > 10)) {
			throw new ServiceException(1, "请填写10个字以内的联系人姓名");
		}
		if (params.has("contact_phone") && (phone == null || !phone.matches("1\\d{10}"))) {
			throw new ServiceException(1, "联系电话(手机号)不合法");
		}
		if (params.has("category_id") && Store.find("categories", "category_id", Store.str(params, "category_id")) == null) {
			throw new ServiceException(1, "主营类目不存在");
		}
		if (params.has("area_id") && (Store.find("regions", "latn_id", Store.str(params, "area_id")) == null
				|| Store.find("regions", "parent_id", Store.str(params, "area_id")) != null)) {
			throw new ServiceException(1, "请选择到区县");
		}
		if (params.has("store_lb") && (lb == null || !lb.matches("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?"))) {
			throw new ServiceException(1, "门店位置不正确");
		}
		if (desc != null && desc.length() > 100) {
			throw new ServiceException(1, "简介长度不能超过100个字");
		}
		for (String field : STORE_FIELDS) {
			if (params.has(field)) {
				store.add(field, params.get(field));
			}
		}
		store.addProperty("update_time", System.currentTimeMillis());
		return Store.storeVo(store);
	}

	/** {} -> StoreSwitch of the current store {store_id, pay_switch, logistic_switch}; all on until set */
	public static Object findStoreSwitch(Session session, JsonObject params) {
		JsonObject s = Store.find("storeSwitches", "store_id", ownStore(session).get("store_id"));
		if (s == null) {
			s = new JsonObject();
			s.addProperty("store_id", session.store_id);
			s.addProperty("pay_switch", "1,1");
			s.addProperty("logistic_switch", "1,1");
		}
		return s;
	}

	/** {pay_switch "x,y" (online, cash on delivery), logistic_switch "x,y" (delivery, pickup)} -> null; one of each pair on */
	public static Object store_switch(Session session, JsonObject params) {
		String pay = Store.str(params, "pay_switch"), logistic = Store.str(params, "logistic_switch");
		if (pay == null || !pay.matches("[01],[01]") || pay.equals("0,0")) {
			throw new ServiceException(1, "请选择支付方式");
		}
		if (logistic == null || !logistic.matches("[01],[01]") || logistic.equals("0,0")) {
			throw new ServiceException(1, "请选择配送方式");
		}
		JsonObject store = ownStore(session);
		JsonObject s = Store.find("storeSwitches", "store_id", store.get("store_id"));
		if (s == null) {
			s = new JsonObject();
			s.add("store_id", store.get("store_id"));
			Store.list("storeSwitches").add(s);
		}
		s.addProperty("pay_switch", pay);
		s.addProperty("logistic_switch", logistic);
		return null;
	}

	/** {account, oldPwd, password} -> null: the logged-in user's password, after the old one is checked */
	public static Object updatePassword(Session session, JsonObject params) {
		JsonObject user = session.user();
		String password = Store.str(params, "password");
		if (!Store.str(user, "account").equals(Store.str(params, "account"))) {
			throw new ServiceException(1, "只能修改当前登录账号的密码");
		}
		if (!Store.str(user, "password").equals(Store.str(params, "oldPwd"))) {
			throw new ServiceException(1, "原密码错误");
		}
		if (password == null || !password.matches("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,20}")) {
			throw new ServiceException(1, "请输入6-20位字母和数字组合的密码");
		}
		user.addProperty("password", password);
		return null;
	}

	/** the current store (params.store_id or the first), refused when it is not the user's */
	private static JsonObject ownStore(Session session) {
		JsonObject store = session.store();
		if (store == null || !session.user_id.equals(Store.str(store, "user_id"))) {
			throw new ServiceException(1, "店铺不存在");
		}
		return store;
	}
}
