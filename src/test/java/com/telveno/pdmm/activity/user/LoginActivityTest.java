/*
 * One test walks from Welcome to Login and checks the refusals in order: empty account, empty
 * password, then wrong password, each by its toast. A correct password must then open MainActivity
 * and save the account in SharedPreferences.
 */
package com.telveno.pdmm.activity.user;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.util.SharedPreferencesUtil;

import org.junit.Test;

/** J5: the login screen reached from Welcome. */
public class LoginActivityTest extends AppTestBase {

	@Test
	public void loginRefusesEmptyAndWrongThenRoutesOn() {
		WelcomeActivity welcome = launchTo(WelcomeActivity.class);
		click(welcome.findViewById(R.id.loginBtn));
		LoginActivity login = (LoginActivity) next(welcome);
		EditText user = (EditText) login.findViewById(R.id.userNameEdit);
		EditText pwd = (EditText) login.findViewById(R.id.pwdEdit);

		// The account is checked before the password, so the empty form reports the missing
		// account.
		click(login.findViewById(R.id.loginBtn));
		assertToast("请输入用户名/手机号");
		user.setText("13800000000");
		click(login.findViewById(R.id.loginBtn));
		assertToast("请输入密码");

		pwd.setText("000000");
		click(login.findViewById(R.id.loginBtn));
		assertToast("账号或密码错误");

		pwd.setText("123456");
		click(login.findViewById(R.id.loginBtn));
		assertEquals(MainActivity.class, next(login).getClass());
		// A successful login stores the user, and a new SharedPreferencesUtil reads back the same
		// account.
		assertEquals("13800000000", new SharedPreferencesUtil(login).getUser().account);
	}
}
