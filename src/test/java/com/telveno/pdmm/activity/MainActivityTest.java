/*
 * Tests of MainActivity after logging in with a saved account. They cover the five tab specs and
 * switching by radio button and by the setCurrentTab broadcast, the double back press that exits
 * and clears the user, and a session lost on the backend sending the app back through
 * SplashActivity.
 */
package com.telveno.pdmm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.more.MoreActivity;
import com.telveno.pdmm.activity.order.OrderListActivity;
import com.telveno.pdmm.activity.product.ProductListActivity;
import com.telveno.pdmm.activity.qd.QdListActivity;
import com.telveno.pdmm.activity.situation.SituationActivity;
import com.telveno.pdmm.activity.user.CreateStoreActivity;
import com.telveno.pdmm.application.MainApplication;

import org.junit.Test;

import backend.BackendServer;

public class MainActivityTest extends AppTestBase {

	@Test
	public void fiveTabsSwitchByRadioAndBroadcast() {
		final MainActivity main = loginAs("13800000000", "123456");
		TabHost tabs = main.getTabHost();
		Class<?>[] screens = {SituationActivity.class, ProductListActivity.class, OrderListActivity.class,
				MoreActivity.class, QdListActivity.class};
		String[] tags = {"ONE", "TWO", "THREE", "FOUR", "FIVE"};
		for (int i = 0; i < 5; i++) {
			// Each tab's content is an intent, and its component names the screen class expected
			// at that tag.
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent()
					.getComponent().getClassName());
		}
		assertEquals("ONE", tabs.getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		assertEquals("THREE", tabs.getCurrentTabTag());
		main.sendBroadcast(new Intent("setCurrentTab").putExtra("id", R.id.radio_button5));
		// The broadcast is delivered through the main looper, so the tab is checked only after
		// idling.
		idleUntil("tab FIVE", () -> "FIVE".equals(main.getTabHost().getCurrentTabTag()));
		// 没有id的广播不切换
		main.sendBroadcast(new Intent("setCurrentTab"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("FIVE", tabs.getCurrentTabTag());
	}

	@Test
	public void secondBackExitsAndLogsOut() {
		MainActivity main = loginAs("13800000000", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the double_exit toast. The second finishes the activity,
		// and the app's user data is then null.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertToast(main.getString(R.string.double_exit));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertNull(MainApplication.getInstance().getMallUserData());
	}

	@Test
	public void expiredSessionStartsSplashAgain() {
		MainActivity main = loginAs("13800000000", "123456");
		// Resetting the backend after login is how this test expires the session before the next
		// request.
		BackendServer.reset();
		Activity create = start(new Intent(main, CreateStoreActivity.class));
		click(create.findViewById(R.id.mainCategoryText));
		idleUntil("splash", () -> shadowOf(main).peekNextStartedActivity() != null);
		int newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Only the two flags are compared, and any other flags on the intent are masked off.
		assertEquals(newClearedTask, shadowOf(main).peekNextStartedActivity().getFlags() & newClearedTask);
		Activity splash = next(main);
		assertTrue(splash instanceof SplashActivity);
		// The splash logs in again with the saved account and goes on to MainActivity.
		assertTrue(next(splash) instanceof MainActivity);
	}
}
