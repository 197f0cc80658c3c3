/*
 * Drives the change-password screen, reached from the hub through settings. The first test changes
 * the password and proves the change by logging out and back in with the new one. The second test
 * shows three refusals, each leaving the stored password as it was: a password without letters, a
 * mismatched confirmation and a wrong old password.
 */
package com.telveno.pdmm.activity.more;

import static com.telveno.pdmm.activity.more.PersonalSettingActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.application.MainApplication;

import org.junit.Test;

import backend.Store;

public class UpdatePasswordActivityTest extends AppTestBase {

	@Test
	public void newPasswordLogsIn() {
		UpdatePasswordActivity update = openUpdatePassword();
		fill(update, "123456", "abc12345", "abc12345");
		assertToast("密码修改成功");
		assertTrue(update.isFinishing());

		// Logging out first makes loginAs start from a logged-out app, so the login below has to
		// use the new password.
		MainApplication.getInstance().logoutAccount();
		MainActivity main = loginAs("13800000000", "abc12345");
		assertEquals("13800000000", MainApplication.getInstance().getMallUserData().user.account);
	}

	@Test
	public void passwordsAreCheckedAndTheOldOneMustMatch() {
		UpdatePasswordActivity update = openUpdatePassword();
		// Eight digits alone fail the letters-and-digits rule even though the length is within 6
		// to 20.
		fill(update, "123456", "12345678", "12345678");
		assertToast("请输入6-20位字母和数字组合的密码");
		// The confirmation differs from the new password by one trailing character.
		fill(update, "123456", "abc12345", "abc123456");
		assertToast("两次密码输入不一致");
		// Both new fields are valid here, so only the old-password check can refuse the save.
		fill(update, "654321", "abc12345", "abc12345");
		assertToast("原密码错误");
		assertFalse(update.isFinishing());
		assertEquals("123456", Store.str(Store.find("users", "usersId", "101"), "password"));
	}

	/** More -> settings -> change password, as the app gets there */
	private static UpdatePasswordActivity openUpdatePassword() {
		MainActivity main = loginAs("13800000000", "123456");
		Activity more = start(new Intent(main, MoreActivity.class));
		click(more.findViewById(R.id.settingLayout));
		Activity setting = next(more);
		click(setting.findViewById(R.id.pwdLayout));
		return (UpdatePasswordActivity) next(setting);
	}

	/**
	 * fill sets all three fields and submits in one step, so each call is one save attempt.
	 */
	private static void fill(Activity a, String old, String password, String confirm) {
		((EditText) a.findViewById(R.id.oldPwdEdit)).setText(old);
		((EditText) a.findViewById(R.id.pwdEdit)).setText(password);
		((EditText) a.findViewById(R.id.confirmPwdEdit)).setText(confirm);
		click(a.findViewById(R.id.submitBtn));
	}
}
