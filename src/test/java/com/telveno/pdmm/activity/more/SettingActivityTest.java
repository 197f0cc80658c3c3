/*
 * Logs in, opens the settings screen and taps log out. It then checks that the saved user is gone,
 * the main screen is finishing, and the app restarts through the splash screen into Welcome.
 */
package com.telveno.pdmm.activity.more;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.activity.SplashActivity;
import com.telveno.pdmm.activity.user.WelcomeActivity;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J18: log out clears the saved account; the app starts again at Welcome */
public class SettingActivityTest extends AppTestBase {

	@Test
	public void logoutLeadsToWelcome() {
		MainActivity main = loginAs("13800000000", "123456");
		Activity setting = start(new Intent(main, SettingActivity.class));
		// 避开应用的防连击（上次点击可能来自前一个测试的时钟）
		CommUtil.isFastDoubleClick();
		// The 600 ms of main-looper time after that call put the real tap outside the guard's
		// interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		setting.findViewById(R.id.logoutBtn).performClick();
		// getUser() returning null shows that logout cleared the stored account instead of only
		// leaving the screen.
		assertNull(new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).getUser());
		assertTrue(main.isFinishing());
		// next(setting) takes the splash screen that logout started, and next(splash) takes the
		// screen it hands over to, which must be Welcome now that no account is saved.
		Activity splash = next(setting);
		assertTrue(splash instanceof SplashActivity);
		assertTrue(next(splash) instanceof WelcomeActivity);
	}
}
