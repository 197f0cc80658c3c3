/*
 * Runs the app start once and prints the screen it settles on. It optionally saves an account from
 * system properties, launches the launcher activity, then keeps idling the main looper and
 * starting each activity the current one starts.
 */
package com.telveno.pdmm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

/**
 * The app's start on this machine (README): the backend stand-in, then the manifest's launcher
 * activity under Robolectric, following each activity it starts until the screen settles; prints
 * the foreground activity and the texts it shows. -Daccount= and -Dpassword= start with a saved
 * account. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws InterruptedException {
		if (System.getProperty("account") != null) {
			saveUser(System.getProperty("account"), System.getProperty("password"));
		}
		Activity activity = launch();
		// The three-second quiet window restarts after each started activity, so the loop ends
		// three seconds after the last one.
		long quietUntil = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < quietUntil) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				activity = start(started);
				quietUntil = System.currentTimeMillis() + 3000;
			}
			Thread.sleep(20);
		}
		System.out.println("Foreground activity: " + activity.getClass().getName());
		System.out.println("Texts: " + texts(activity.getWindow().getDecorView()));
	}
}
