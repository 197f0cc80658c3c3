/*
 * Checks that the launcher entry resolved from the manifest is SplashActivity, and that its layout
 * was inflated with the splash image, the retry view and the retry button.
 */
package com.telveno.pdmm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telveno.pdmm.activity.SplashActivity;

import org.junit.Test;

/** The manifest's launcher entry starts SplashActivity with its layout's views. */
public class LaunchTest extends AppTestBase {

	@Test
	public void launcherStartsSplashWithItsViews() {
		Activity splash = launch();
		assertTrue(splash instanceof SplashActivity);
		assertNotNull(splash.findViewById(R.id.splashImag));
		assertNotNull(splash.findViewById(R.id.tryView));
		assertNotNull(splash.findViewById(R.id.tryAgainBtn));
	}
}
