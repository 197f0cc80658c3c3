/*
 * Checks the withdrawal hub and its apply screen against store 301's account in `Store`: the hub
 * shows three amounts and enables withdrawing only above zero, and the apply screen records a
 * withdrawal of the whole amount less the commission, then returns a result that makes the hub
 * reload. Tests change the account between steps to show that a refusal comes from the check made
 * at the time of the tap.
 */
package com.telveno.pdmm.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

public class WithdrawalActivityTest extends AppTestBase {

	/** the hub as the More tab opens it, once its account has loaded */
	private static WithdrawalActivity hub() {
		final WithdrawalActivity hub = (WithdrawalActivity) start(new Intent(loginAs("13800000000", "123456"), WithdrawalActivity.class));
		idleUntil("the account", () -> hub.withdrawalAmountText.length() > 0);
		return hub;
	}


	/** the apply screen the hub's withdraw button opens, once its bank account has been asked for */
	private static WithdrawalApplyActivity apply(WithdrawalActivity hub) {
		click(hub.withdrawBtn);
		// The hub starts the apply screen for a result with request code 1; starting that intent
		// directly gives a screen whose result can be fed back to the hub.
		ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		return (WithdrawalApplyActivity) start(started.intent);
	}

	private static JsonObject account() {
		return Store.find("accounts", "store_id", "301");
	}

	@Test
	public void hubShowsTheAccountAndOffersWithdrawOnlyWithMoney() {
		WithdrawalActivity hub = hub();
		assertEquals("￥3074.1", hub.withdrawalAmountText.getText().toString());
		assertEquals("￥420.0", hub.forTheAccountText.getText().toString());
		assertEquals("￥86.4", hub.commissionText.getText().toString());
		assertTrue(hub.withdrawBtn.isEnabled());

		account().addProperty("withdraw_cmount", 0);
		// A fresh hub is needed because the first one already loaded the old balance.
		final WithdrawalActivity empty = (WithdrawalActivity) start(new Intent(hub, WithdrawalActivity.class));
		idleUntil("the empty account", () -> empty.withdrawalAmountText.length() > 0);
		assertFalse(empty.withdrawBtn.isEnabled());
	}

	@Test
	public void withdrawRecordsTheNetAmountEmptiesTheAccountAndReloadsTheHub() {
		final WithdrawalActivity hub = hub();
		final WithdrawalApplyActivity apply = apply(hub);
		idleUntil("the bank account", () -> apply.withdrawAccountText.length() > 0);
		assertEquals("6222021202012345678", apply.withdrawAccountText.getText().toString());
		assertEquals("￥3074.1", apply.withdrawalAmountText.getText().toString());
		// Net amount: 3074.1 withdrawable minus 86.4 commission gives 2987.7, the same figures the
		// record stores.
		assertEquals("￥2987.7", apply.realPriceText.getText().toString());

		click(apply.withdrawBtn);
		assertToast("提现成功");
		assertTrue(apply.isFinishing());
		// The refusal test checks that this withdraw_id stays absent.
		JsonObject record = Store.find("withdrawRecords", "withdraw_id", "808");
		assertEquals(3074.1, record.get("withdraw_cmount").getAsDouble(), 0);
		assertEquals(86.4, record.get("poundage").getAsDouble(), 0);
		assertEquals(2987.7, record.get("real_cmount").getAsDouble(), 0);
		assertEquals(1, record.get("state").getAsInt());

		// Passing the apply screen's result back makes the hub reload, now showing ￥0.0 with the
		// button disabled.
		shadowOf(hub).receiveResult(apply.getIntent(), shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
		idleUntil("the reloaded account", () -> hub.withdrawalAmountText.getText().toString().equals("￥0.0"));
		assertFalse(hub.withdrawBtn.isEnabled());
	}

	@Test
	public void withdrawIsRefusedWithoutMoneyOrBankAccount() {
		WithdrawalActivity hub = hub();
		final WithdrawalApplyActivity stale = apply(hub);
		idleUntil("the bank account", () -> stale.withdrawAccountText.length() > 0);
		// Zeroed after the screen loaded its amounts, so the refusal comes from the check made on
		// the tap, not from what the screen shows.
		account().addProperty("withdraw_cmount", 0);
		click(stale.withdrawBtn);
		assertToast("没有可提现的金额");
		assertFalse(stale.isFinishing());
		assertNull(Store.find("withdrawRecords", "withdraw_id", "808"));

		Store.list("bankCards").remove(Store.find("bankCards", "store_id", "301"));
		WithdrawalApplyActivity unbound = apply(hub);
		assertToast("未绑定银行账号");
		ShadowToast.reset();
		click(unbound.withdrawBtn);
		assertEquals("未绑定银行账号", ShadowToast.getTextOfLatestToast());
		// With no card, the apply screen toasts on load and again on every tap, and its result
		// stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unbound).getResultCode());
	}
}
