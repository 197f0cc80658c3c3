/*
 * Drives SplashActivity through AppTestBase's launch helpers against the in-process backend and
 * checks where it routes. Bootstrap keeps the root, upload and resource URLs and the splash image
 * URL. A failed bootstrap shows a retry view. A saved account is logged in and sent to a screen
 * chosen by the account's stores. Each test seeds its state (Store data, a saved user, a default
 * store id) before launching, because the splash reads that state as it starts.
 */
package com.telveno.pdmm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.user.NoStroeActivity;
import com.telveno.pdmm.activity.user.SelectStoreActivity;
import com.telveno.pdmm.activity.user.WelcomeActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.util.SharedPreferencesUtil;

import org.junit.Test;

import backend.BackendServer;
import backend.Store;

/** J1 bootstrap and J3 auto-login routing from SplashActivity. */
public class SplashActivityTest extends AppTestBase {

	@Test
	public void bootstrapKeepsBaseUrlsAndSplashImageThenWelcomes() {
		WelcomeActivity welcome = launchTo(WelcomeActivity.class);
		MainApplication app = MainApplication.getInstance();
		assertEquals(BackendServer.ROOT_URL, app.getRoot_url());
		assertEquals(BackendServer.ROOT_URL + "/upload", app.getUpload_url());
		assertEquals(BackendServer.ROOT_URL + "/resource", app.getResource_url());
		// The expected splash URL is the datavalue of the first imgs entry appended to the
		// resource URL, so the check follows whatever the seeded data holds.
		String splash = Store.str(Store.list("imgs").get(0).getAsJsonObject(), "datavalue");
		assertEquals(BackendServer.ROOT_URL + "/resource" + splash, new SharedPreferencesUtil(welcome).getSplashImgUrl());
	}

	@Test
	public void failedBootstrapShowsRetryAndRetryGoesOn() {
		Store.data = null; // the stand-in fails every call until it is reset
		final Activity splash = launch();
		final View tryView = splash.findViewById(R.id.tryView);
		idleUntil("retry view", new Condition() {
			public boolean holds() {
				return tryView.getVisibility() == View.VISIBLE;
			}
		});
		// The reset must come before the click; otherwise the retry fails again and the view stays
		// visible.
		BackendServer.reset();
		click(splash.findViewById(R.id.tryAgainBtn));
		assertEquals(View.GONE, tryView.getVisibility());
		assertTrue(next(splash) instanceof WelcomeActivity);
	}

	@Test
	public void savedAccountRoutesByItsStores() {
		loginAs("13800000000", "123456");
		assertEquals("301", MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);

		// The second saved account has no saved default store id, so the splash stops at store
		// selection instead of reaching the main screen.
		saveUser("13800000001", "123456");
		launchTo(SelectStoreActivity.class);

		// Once a default store id is saved, the same account logs straight in with that store as
		// its default. The saved id therefore decides between choosing a store and entering with
		// one.
		new SharedPreferencesUtil(MainApplication.getAppContext()).setDefaultMallStoreId("303");
		loginAs("13800000001", "123456");
		assertEquals("303", MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);

		saveUser("13800000002", "123456");
		launchTo(NoStroeActivity.class);
	}

	@Test
	public void savedAccountWithWrongPasswordWelcomes() {
		// The saved password does not match the stored one, so auto-login fails, no user data is
		// kept and the welcome screen shows.
		saveUser("13800000000", "654321");
		launchTo(WelcomeActivity.class);
		assertEquals(null, MainApplication.getInstance().getMallUserData());
	}
}
