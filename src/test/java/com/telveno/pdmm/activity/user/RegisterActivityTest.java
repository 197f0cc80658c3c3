/*
 * Tests for registration and the SMS code. register reaches the form from Welcome, and fill writes
 * the six fields in a fixed order. sendCode types the fixed account, taps send, waits for the tip
 * toast and reads the code the backend stored. With that code a test can submit either the right
 * code or one that surely differs.
 */
package com.telveno.pdmm.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.util.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store;

/** J6 register, J7 SMS code */
public class RegisterActivityTest extends AppTestBase {

	private static final String ACCOUNT = "13900000009";

	private RegisterActivity register() {
		WelcomeActivity welcome = launchTo(WelcomeActivity.class);
		click(welcome.findViewById(R.id.registerBtn));
		return (RegisterActivity) next(welcome);
	}


	private static void fill(RegisterActivity r, String account, String pwd, String confirm, String nick, String tjm, String sms) {
		// ids and values are paired by index, so their order must match the parameters of fill.
		int[] ids = {R.id.userNameEdit, R.id.pwdEdit, R.id.confirmPwdEdit, R.id.nickNmeEdit, R.id.tjmEdit, R.id.smsEdit};
		String[] values = {account, pwd, confirm, nick, tjm, sms};
		for (int i = 0; i < ids.length; i++) {
			((EditText) r.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static String sendCode(RegisterActivity r) {
		((EditText) r.findViewById(R.id.userNameEdit)).setText(ACCOUNT);
		click(r.findViewById(R.id.sendBtn));
		assertToast(r.getString(R.string.send_sms_code_tip));
		// The code is not shown on screen, so it is taken from the backend's smsCodes table.
		return Store.str(Store.find("smsCodes", "account", ACCOUNT), "code");
	}

	@Test
	public void registerLogsInAndRoutesToNoStore() {
		RegisterActivity r = register();
		String code = sendCode(r);
		fill(r, ACCOUNT, "abc123", "abc123", "新店主", "", code);
		((CheckBox) r.findViewById(R.id.aggreeCheck)).setChecked(true);
		click(r.findViewById(R.id.submitBtn));
		assertTrue(next(r) instanceof NoStroeActivity);
		// The nickname is stored inside the user's userDetail object.
		assertEquals("新店主", Store.find("users", "account", ACCOUNT).getAsJsonObject("userDetail").get("nick_name").getAsString());
	}

	@Test
	public void sendButtonCountsDownSixtySeconds() {
		RegisterActivity r = register();
		sendCode(r);
		Button send = (Button) r.findViewById(R.id.sendBtn);
		assertFalse(send.isEnabled());
		// Sending starts DataService with flag 1, and Robolectric does not run started services on
		// its own. The test therefore builds and starts the service itself so the countdown ticks.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(1, service.getIntExtra("flag", 0));
		Robolectric.buildService(DataService.class, service).create().startCommand(0, 1);
		// After one second 59 seconds remain; after 60 more the button is enabled again with its
		// first label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒,可重发", send.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(send.isEnabled());
		assertEquals("发送验证码", send.getText().toString());
	}

	@Test
	public void serverChecksTheSmsCodeAndTheNumber() {
		RegisterActivity r = register();
		String code = sendCode(r);
		// Either "000000" or "000001" is chosen, whichever differs from the stored code, so the
		// submit always carries a wrong code.
		fill(r, ACCOUNT, "abc123", "abc123", "新店主", "", code.equals("000000") ? "000001" : "000000");
		((CheckBox) r.findViewById(R.id.aggreeCheck)).setChecked(true);
		click(r.findViewById(R.id.submitBtn));
		assertToast("短信验证码错误");
		assertNull(Store.find("users", "account", ACCOUNT));
		((EditText) r.findViewById(R.id.userNameEdit)).setText("13800000000");
		click(r.findViewById(R.id.sendBtn));
		assertToast("该手机号已注册");
		// A number that is already registered gets no countdown, so the send button stays enabled.
		assertTrue(r.findViewById(R.id.sendBtn).isEnabled());
	}

	@Test
	public void formChecks() {
		RegisterActivity r = register();
		// Each row holds six field values and the expected toast. Every row fails only one check,
		// which shows the order of checks: phone present, phone format, password of 6 to 20
		// characters mixing letters and digits and nothing else, confirm format, match, nickname
		// present, nickname of at most 10, referral code of at most 10, SMS code, then agreement.
		// The last row is valid except that the agreement box is left unchecked.
		String[][] cases = {
				{"", "abc123", "abc123", "店主", "", "1", "请输入手机号"},
				{"12345678901", "abc123", "abc123", "店主", "", "1", "请输入正确手机号"},
				{ACCOUNT, "ab12", "abc123", "店主", "", "1", "请输入6-20位字母和数字组合的密码"},
				{ACCOUNT, "123456", "123456", "店主", "", "1", "请输入6-20位字母和数字组合的密码"},
				{ACCOUNT, "abcdef", "abcdef", "店主", "", "1", "请输入6-20位字母和数字组合的密码"},
				{ACCOUNT, "abc_123", "abc_123", "店主", "", "1", "请输入6-20位字母和数字组合的密码"},
				{ACCOUNT, "abc123", "123456", "店主", "", "1", "确认密码请输入6-20位字母和数字组合的密码"},
				{ACCOUNT, "abc123", "abc124", "店主", "", "1", "两次密码输入不一致"},
				{ACCOUNT, "abc123", "abc123", "", "", "1", "请输入个人昵称"},
				{ACCOUNT, "abc123", "abc123", "一二三四五六七八九十一", "", "1", "个人昵称长度不能超过10个字"},
				{ACCOUNT, "abc123", "abc123", "店主", "12345678901", "1", "推荐码长度不能超过10个字"},
				{ACCOUNT, "abc123", "abc123", "店主", "", "", "请输入短信验证码"},
				{ACCOUNT, "abc123", "abc123", "店主", "", "1", "请选择同意用户协议"},
		};
		for (String[] c : cases) {
			fill(r, c[0], c[1], c[2], c[3], c[4], c[5]);
			// Toasts are reset each round so assertToast sees this case's message.
			ShadowToast.reset();
			click(r.findViewById(R.id.submitBtn));
			assertToast(c[6]);
		}
		assertNull(Store.find("users", "account", ACCOUNT));
	}
}
