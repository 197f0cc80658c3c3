/*
 * Drives the bank account form the way a user reaches it: `apply` opens the withdrawal hub as a
 * logged-in store and taps through to the apply screen, `account` opens the form from its account
 * row, and `back` hands a finished screen's result to the screen that started it. Editing `Store`
 * beforehand decides whether store 301 already has a bound account, and reading it afterwards
 * checks what the form saved.
 */
package com.telveno.pdmm.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.model.MallLatn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

public class WithdrawAccountActivityTest extends AppTestBase {


	/** the apply screen as the hub opens it, once its bank account request is done */
	private static WithdrawalApplyActivity apply(boolean bound) {
		// Removing store 301's card before the hub starts makes the apply screen find no account,
		// so it shows the unbound toast instead of filling its account row.
		if (!bound) {
			Store.list("bankCards").remove(Store.find("bankCards", "store_id", "301"));
		}
		final WithdrawalActivity hub = (WithdrawalActivity) start(new Intent(loginAs("13800000000", "123456"), WithdrawalActivity.class));
		idleUntil("the account", () -> hub.withdrawalAmountText.length() > 0);
		click(hub.withdrawBtn);
		final WithdrawalApplyActivity apply = (WithdrawalApplyActivity) next(hub);
		if (bound) {
			idleUntil("the bank account", () -> apply.withdrawAccountText.length() > 0);
		} else {
			assertToast("未绑定银行账号");
		}
		return apply;
	}

	/** the account screen the apply screen's account row opens */
	private static WithdrawAccountActivity account(WithdrawalApplyActivity apply) {
		click(apply.withdrawAccountText);
		return (WithdrawAccountActivity) next(apply);
	}

	/** hands a finished screen's result to the screen that started it */
	private static void back(Activity from, Activity to) {
		// The request intent is the finished screen's own intent; the result code and data are
		// whatever it set before finishing.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** the toast a tap on submit gives */
	private static String submitToast(WithdrawAccountActivity a) {
		// Reset first so that a toast left by an earlier tap is not read as this tap's answer.
		ShadowToast.reset();
		click(a.submitBtn);
		return ShadowToast.getTextOfLatestToast();
	}

	/** picks a bank from the list the bank row opens */
	private static void pickBank(WithdrawAccountActivity a, int position) {
		click(a.depositBankText);
		dialogList("the banks").performItemClick(null, position, 0);
	}

	/** picks a row of the area picker once it lists name there and its request is done */
	private static void pickArea(Activity address, final int position, final String name) {
		final ListView list = (ListView) address.findViewById(R.id.xListView);
		// Waits until the latest dialog has closed, the list reaches past position, and that row
		// names the expected level; the name check keeps a tap from landing on the previous
		// level's rows, since every level loads into the same list.
		idleUntil(name, () -> !ShadowDialog.getLatestDialog().isShowing() && position < list.getAdapter().getCount() - 1
				&& name.equals(((MallLatn) list.getItemAtPosition(position)).name));
		list.performItemClick(null, position, 0);
	}

	/** asks for the SMS code and returns the one the store's contact phone got */
	private static String smsCode(WithdrawAccountActivity a) {
		click(a.sendBtn);
		assertToast("验证码已发送，请注意查收");
		// Reads the code the backend stored for the contact phone, so the test never depends on
		// how codes are made.
		return Store.str(Store.find("smsCodes", "account", "13800000000"), "code");
	}

	/** submits and confirms the prompt */
	private static void submit(WithdrawAccountActivity a) {
		click(a.submitBtn);
		// Submit opens a confirmation dialog; nothing is sent until its confirm button is pressed.
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.confirmBtn).performClick();
	}

	@Test
	public void bindsANewBankAccountForTheApplyScreen() {
		WithdrawalApplyActivity apply = apply(false);
		final WithdrawAccountActivity a = account(apply);
		assertEquals("13800000000", a.phoneText.getText().toString());
		pickBank(a, 3);
		assertEquals("中国建设银行", a.depositBankText.getText().toString());
		a.usernameEdit.setText("李明");
		a.radio_button2.setChecked(true);
		a.bankCardNoEdit.setText("6217001234567890123");
		a.bankBranchEdit.setText("宁波江北支行");
		click(a.areaText);
		Activity address = next(a);
		// Each pick reloads the list one level down: the first level is picked at position 1, and
		// the next two at position 2.
		pickArea(address, 1, "浙江省");
		pickArea(address, 2, "宁波市");
		pickArea(address, 2, "江北区");
		back(address, a);
		assertEquals("浙江省宁波市江北区", a.areaText.getText().toString());
		a.smsEdit.setText(smsCode(a));
		submit(a);
		idleUntil("the saved account", () -> a.isFinishing());

		back(a, apply);
		assertEquals("6217001234567890123", apply.withdrawAccountText.getText().toString());
		JsonObject card = Store.find("bankCards", "store_id", "301");
		assertEquals("中国建设银行", Store.str(card, "bank_name"));
		assertEquals("8110203", Store.str(card, "area_id"));
		assertEquals("宁波市", Store.str(card, "city_name"));
		assertEquals(1, card.get("account_type").getAsInt());
	}

	@Test
	public void editsTheBoundAccountOnlyWithTheRightSmsCode() {
		WithdrawalApplyActivity apply = apply(true);
		WithdrawAccountActivity a = account(apply);
		assertEquals("中国工商银行", a.depositBankText.getText().toString());
		assertEquals("浙江省杭州市西湖区", a.areaText.getText().toString());
		assertTrue(a.radio_button1.isChecked());
		a.bankBranchEdit.setText("杭州古墩路支行");
		String code = smsCode(a);
		// One extra digit makes the code wrong: the toast shows and the form stays open, so the
		// next submit can retry with the right code.
		a.smsEdit.setText(code + "0");
		submit(a);
		assertToast("短信验证码错误");
		assertFalse(a.isFinishing());

		a.smsEdit.setText(code);
		submit(a);
		idleUntil("the saved account", () -> a.isFinishing());
		back(a, apply);
		// Still one card: the edit updated the bound record rather than adding another.
		assertEquals(1, Store.list("bankCards").size());
		assertEquals("杭州古墩路支行", Store.str(Store.find("bankCards", "withdraw_id", "701"), "subbranch_name"));
	}

	@Test
	public void formChecksEachFieldInScreenOrder() {
		WithdrawAccountActivity edit = account(apply(true));
		edit.bankBranchEdit.setText("");
		assertEquals("请输入支行名称", submitToast(edit));
		// 101 copies of one character, one over the 100-character branch limit.
		edit.bankBranchEdit.setText(new String(new char[101]).replace('\0', '支'));
		assertEquals("支行名称不能超过100个字", submitToast(edit));
		edit.bankBranchEdit.setText("杭州古墩路支行");
		assertEquals("请输入短信验证码", submitToast(edit));

		// The unbound form starts empty, so each fix moves the first failing check one field
		// further down.
		WithdrawAccountActivity a = account(apply(false));
		assertEquals("请选择开户银行", submitToast(a));
		pickBank(a, 0);
		assertEquals("请输入开户人姓名", submitToast(a));
		a.usernameEdit.setText("一二三四五六七八九十一");
		assertEquals("开户人姓名不能超过10个字", submitToast(a));
		a.usernameEdit.setText("李明");
		assertEquals("请输入银行卡卡号", submitToast(a));
		a.bankCardNoEdit.setText("62170012345678901234");
		// 20 digits are refused as too long; the 19-digit number set next passes this check.
		assertEquals("银行卡卡号过长", submitToast(a));
		a.bankCardNoEdit.setText("6217001234567890123");
		assertEquals("请选择开户地区", submitToast(a));
	}
}
