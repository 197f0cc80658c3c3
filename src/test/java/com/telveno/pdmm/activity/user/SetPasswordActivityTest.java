/*
 * One test resets a password through the SMS code: from login it opens the reset screen, sends a
 * code, and sees a wrong code refused. The correct code then closes the reset screen. Back on the
 * same login screen, the old password fails and the new one opens MainActivity.
 */
package com.telveno.pdmm.activity.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;

import org.junit.Test;

import backend.Store;

/** J8: a new password through the SMS code; the old one no longer logs in */
public class SetPasswordActivityTest extends AppTestBase {


	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() {
		WelcomeActivity welcome = launchTo(WelcomeActivity.class);
		click(welcome.findViewById(R.id.loginBtn));
		Activity login = next(welcome);
		click(login.findViewById(R.id.forgetPwdText));
		Activity reset = next(login);
		set(reset, R.id.userNameEdit, "13800000000");
		click(reset.findViewById(R.id.sendBtn));
		assertToast(reset.getString(R.string.send_sms_code_tip));
		set(reset, R.id.pwdEdit, "new123");
		set(reset, R.id.smsEdit, "000000".equals(Store.str(Store.find("smsCodes", "account", "13800000000"), "code")) ? "000001" : "000000");
		click(reset.findViewById(R.id.submitBtn));
		assertToast("短信验证码错误");
		set(reset, R.id.smsEdit, Store.str(Store.find("smsCodes", "account", "13800000000"), "code"));
		click(reset.findViewById(R.id.submitBtn));
		// The reset screen closes only after the server reply, so the test idles until it is
		// finishing.
		idleUntil("reset screen closed", () -> reset.isFinishing());

		set(login, R.id.userNameEdit, "13800000000");
		set(login, R.id.pwdEdit, "123456");
		click(login.findViewById(R.id.loginBtn));
		assertToast("账号或密码错误");
		set(login, R.id.pwdEdit, "new123");
		click(login.findViewById(R.id.loginBtn));
		assertTrue(next(login) instanceof MainActivity);
	}
}
