/*
 * Stand-in for the app's backend: withdrawServer, the current store's money: its account
 * (AccountVo, "accounts"), its withdrawal bank account (PayWithdraw, "bankCards"), its withdrawal
 * records (PayWithdrawRecord, "withdrawRecords") and its commissions (PayCommission, "commissions":
 * rate and time kept, amounts computed from the store's orders).
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WithdrawServer {
	private static final String[] ACCOUNT_FIELDS = {"balance", "commission_amount", "nosettlement", "withdraw_cmount"};

	/** {} -> AccountVo of the current store: {balance, commission_amount, nosettlement, withdraw_cmount} */
	public static Object findAccount(Session session, JsonObject params) {
		JsonObject account = account(session), r = new JsonObject();
		for (String f : ACCOUNT_FIELDS) {
			r.add(f, account.get(f));
		}
		return r;
	}

	/** {} -> PayWithdraw: the store's bank account, null when none is bound */
	public static Object findBankCard(Session session, JsonObject params) {
		return Store.find("bankCards", "store_id", session.store_id);
	}

	/**
	 * {withdraw_id} -> null: withdraws the whole withdrawable amount to the store's bank account; the
	 * commission owed is kept back as poundage (real = amount - commission, as the apply screen shows)
	 * and a record in state 1 (申请提现) is added.
	 */
	public static Object executeWithdraw(Session session, JsonObject params) {
		JsonObject card = Store.find("bankCards", "withdraw_id", Store.str(params, "withdraw_id"));
		if (card == null || !Store.str(card, "store_id").equals(session.store_id)) {
			throw new ServiceException(1, "未绑定银行账号");
		}
		JsonObject account = account(session);
		BigDecimal amount = account.get("withdraw_cmount").getAsBigDecimal(), commission = account.get("commission_amount").getAsBigDecimal();
		if (amount.signum() <= 0) {
			throw new ServiceException(1, "没有可提现的金额");
		}
		if (commission.compareTo(amount) > 0) {
			throw new ServiceException(1, "可提现金额不足以支付佣金");
		}
		long now = System.currentTimeMillis();
		String id = Store.nextId("withdrawRecords", "withdraw_id");
		JsonObject record = new JsonObject();
		record.addProperty("withdraw_id", id);
		record.addProperty("store_id", session.store_id);
		record.addProperty("withdraw_order", "TX" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + id);
		record.addProperty("withdraw_cmount", amount);
		record.addProperty("poundage", commission);
		record.addProperty("real_cmount", amount.subtract(commission));
		record.addProperty("withdraw_time", now);
		record.addProperty("op_userid", session.user_id);
		record.addProperty("state", 1);
		Store.list("withdrawRecords").add(record);
		account.addProperty("balance", account.get("balance").getAsBigDecimal().subtract(amount));
		account.addProperty("withdraw_cmount", 0.0);
		account.addProperty("commission_amount", 0.0);
		return null;
	}

	/** {} -> {entities:[DataCode]}: the banks (datavalue = bank id, datacode = name) */
	public static Object findBanks(Session session, JsonObject params) {
		return Store.entities(Store.findAll("banks", null, null));
	}

	/** {bank_id, username, account_type, bank_card, area_id (county), subbranch_name, smsCode} -> PayWithdraw */
	public static Object bindBankCard(Session session, JsonObject params) {
		if (Store.find("bankCards", "store_id", session.store_id) != null) {
			throw new ServiceException(1, "已绑定银行账号");
		}
		JsonObject card = new JsonObject();
		card.addProperty("withdraw_id", Store.nextId("bankCards", "withdraw_id"));
		card.addProperty("store_id", session.store_id);
		card.addProperty("user_id", session.user_id);
		card.addProperty("create_time", System.currentTimeMillis());
		fill(session, card, params);
		Store.list("bankCards").add(card);
		return card;
	}

	/** the same fields as bindBankCard plus withdraw_id -> the changed PayWithdraw */
	public static Object editBankCard(Session session, JsonObject params) {
		JsonObject card = Store.find("bankCards", "withdraw_id", Store.str(params, "withdraw_id"));
		if (card == null || !Store.str(card, "store_id").equals(session.store_id)) {
			throw new ServiceException(1, "提现账号不存在");
		}
		fill(session, card, params);
		return card;
	}

	/** checks the bank form and the "bindBank" SMS code sent to the store's contact phone, then (all checks passed) sets the card's fields */
	private static void fill(Session session, JsonObject card, JsonObject params) {
		JsonObject bank = Store.find("banks", "datavalue", Store.str(params, "bank_id"));
		JsonObject county = Store.find("regions", "latn_id", Store.str(params, "area_id"));
		JsonObject city = Store.find("regions", "latn_id", Store.str(county, "parent_id"));
		JsonObject province = Store.find("regions", "latn_id", Store.str(city, "parent_id"));
		String username = Store.str(params, "username"), bankCard = Store.str(params, "bank_card"), subbranch = Store.str(params, "subbranch_name");
		if (bank == null) {
			throw new ServiceException(1, "请选择开户银行");
		}
		if (username == null || username.isEmpty() || username.length() > 10) {
			throw new ServiceException(1, "开户人姓名不正确");
		}
		if (bankCard == null || !bankCard.matches("\\d{1,19}")) {
			throw new ServiceException(1, "银行卡卡号不正确");
		}
		if (province == null || !"3".equals(Store.str(county, "latn_level"))) {
			throw new ServiceException(1, "请选择开户地区");
		}
		if (subbranch == null || subbranch.isEmpty() || subbranch.length() > 100) {
			throw new ServiceException(1, "支行名称不正确");
		}
		if (!Store.checkSms(Store.str(session.store(), "contact_phone"), "bindBank", Store.str(params, "smsCode"))) {
			throw new ServiceException(1, "短信验证码错误");
		}
		card.addProperty("account_type", params.has("account_type") ? params.get("account_type").getAsLong() : 0);
		card.addProperty("bank_id", Store.str(bank, "datavalue"));
		card.addProperty("bank_name", Store.str(bank, "datacode"));
		card.addProperty("province_id", Store.str(province, "latn_id"));
		card.addProperty("province_name", Store.str(province, "name"));
		card.addProperty("city_id", Store.str(city, "latn_id"));
		card.addProperty("city_name", Store.str(city, "name"));
		card.addProperty("area_id", Store.str(county, "latn_id"));
		card.addProperty("area_name", Store.str(county, "name"));
		card.addProperty("subbranch_name", subbranch);
		card.addProperty("bank_card", bankCard);
		card.addProperty("username", username);
		card.addProperty("update_time", System.currentTimeMillis());
	}

	/**
	 * {type, limit, currentPage} -> page of PayWithdrawRecord, newest first; type is the records
	 * screen's tab: 0 提取中 (states 1-4), 1 提取失败 (5 审核失败, 6 提现失败), absent = all.
	 */
	public static Object findWithdrawRecord(Session session, JsonObject params) {
		String type = Store.str(params, "type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : Store.findAll("withdrawRecords", "store_id", session.store_id)) {
			boolean failed = r.get("state").getAsInt() >= 5;
			if (type == null || type.equals(failed ? "1" : "0")) {
				rows.add(r);
			}
		}
		return Store.page(Store.newestFirst(rows, "withdraw_time"), params);
	}

	/**
	 * {limit, currentPage} -> page of PayCommission, newest first: each of the store's commissions
	 * with order_amount = its order's total_mount and commission_amount = order_amount x proportion
	 * (to the cent, half up).
	 */
	public static Object findCommissionList(Session session, JsonObject params) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : Store.findAll("commissions", "store_id", session.store_id)) {
			JsonObject order = Store.find("orders", "order_id", Store.str(c, "order_id"));
			if (order != null && session.store_id.equals(Store.str(order, "store_id"))) {
				JsonObject row = c.deepCopy();
				BigDecimal amount = order.get("total_mount").getAsBigDecimal();
				row.addProperty("order_amount", amount);
				row.addProperty("commission_amount", amount.multiply(c.get("proportion").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP));
				rows.add(row);
			}
		}
		return Store.page(Store.newestFirst(rows, "commission_time"), params);
	}

	/** the store's account, a zero one added when it has none yet */
	private static JsonObject account(Session session) {
		JsonObject account = Store.find("accounts", "store_id", session.store_id);
		if (account == null) {
			account = new JsonObject();
			account.addProperty("store_id", session.store_id);
			for (String f : ACCOUNT_FIELDS) {
				account.addProperty(f, 0.0);
			}
			Store.list("accounts").add(account);
		}
		return account;
	}

}
