/*
 * A base class for Robolectric tests of the app. Before each test it starts and resets the
 * in-process BackendServer and clears the double-tap guard in CommUtil. Its static helpers launch
 * activities from the manifest, follow the activities they start, and wait on the paused main
 * looper for results from a worker thread. Tests usually call loginAs or launchTo first, then find
 * views, click, and assert toasts or texts. Every wait goes through idleUntil, which fails after
 * ten seconds.
 */
package com.telveno.pdmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Test helper: starts the backend stand-in in-process, resets its data before each test, and
 * drives the app as Android would (launcher entry, started activities, the paused main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * A check that idleUntil polls after each run of the main looper.
	 */
	public interface Condition {
		boolean holds();
	}

	@Before
	public void startBackend() throws Exception {
		// This runs before every test, and the reset that follows gives each test the same backend
		// data.
		BackendServer.start();
		BackendServer.reset();
		// each test is a new start of the app: no tap yet, and the uptime far past the 500 ms
		// window of CommUtil.isFastDoubleClick (Robolectric's clock starts near 0)
		Field lastClick = CommUtil.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		// setLong with a null target works because the field is static, and reflection reaches it
		// although it is private.
		lastClick.setLong(null, 0);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	/** Idles the main looper until the condition holds: async-http answers on a worker thread. */
	public static void idleUntil(String what, Condition condition) {
		// The deadline uses wall-clock time because the worker thread runs in real time while
		// idle() does not advance the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The sleep lets the HTTP worker thread make progress before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The launcher activity the manifest names, started from its launcher intent. */
	public static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving through the package manager makes the test follow whichever activity the
		// manifest marks as launcher.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no launcher activity", info);
		return start(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	/** Creates, starts and resumes the activity the intent names, as Android does. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, postCreate, resume and visible, so views exist when it
			// returns.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the activity starts another one, then starts that one. */
	public static Activity next(final Activity from) {
		final Intent[] started = new Intent[1];
		idleUntil("an activity started by " + from.getClass().getSimpleName(), new Condition() {
			public boolean holds() {
				// getNextStartedActivity consumes the intent, so it is kept in the array for start
				// to use.
				return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return start(started[0]);
	}

	/** Follows started activities from the launcher until one of the given class is up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launchTo(Class<T> target) {
		Activity a = launch();
		// Each step waits for the next started activity, so a chain that never reaches the target
		// fails on next's timeout.
		while (!target.isInstance(a)) {
			a = next(a);
		}
		return (T) a;
	}

	/** The saved account the app logs in with on its next start (as LoginActivity saves it). */
	public static void saveUser(String account, String password) {
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setUser(account, password);
	}

	/** Logs in as the demo merchant the way the app does on start with a saved account. */
	public static MainActivity loginAs(String account, String password) {
		saveUser(account, password);
		return launchTo(MainActivity.class);
	}

	/** The list of a pager's tab (a FragmentPagerAdapter page), null until the page has its view. */
	public static ListView tabList(FragmentActivity a, int position) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, which
		// finds the page without the adapter.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.xListView);
	}

	/** Waits for the dialog that holds a list (not a loading dialog shown before it) and returns that list. */
	public static ListView dialogList(String what) {
		// Requiring R.id.listView skips a loading dialog that is still the latest dialog before
		// the list dialog appears.
		idleUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
	}

	/** Taps the view as a user does: not within CommUtil.isFastDoubleClick's 500 ms of the last tap. */
	public static void click(View view) {
		// Idling one second first moves the clock past the 500 ms double-click window, and the
		// idle afterward runs what the click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast and checks its text. */
	public static void assertToast(final String text) {
		idleUntil("toast " + text, new Condition() {
			public boolean holds() {
				// Only the latest toast is compared, so an earlier toast with this text does not
				// count once another follows it.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** The texts a screen shows, in view order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Invisible and gone views are skipped with all their children, and empty texts are left
		// out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
