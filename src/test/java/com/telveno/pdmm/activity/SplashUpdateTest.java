/*
 * Checks the update prompt SplashActivity raises from the version block of mallIndex. updateDialog
 * rewrites that block in Store.data, sets the emulated external storage state, launches the splash
 * and waits for the latest AlertDialog. On an accepted optional update the tests expect two
 * started activities, the package installer view and WelcomeActivity, plus a posted notification.
 * A refused forced update must finish the splash. A url that is not served must end in the
 * load-error toast.
 */
package com.telveno.pdmm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.user.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** J2: the version from mallIndex against the app's versionCode 1 */
public class SplashUpdateTest extends AppTestBase {

	/**
	 * The launched splash, kept so a test can check after the dialog that it is finishing.
	 */
	private Activity splash;

	/**
	 * With the app at versionCode 1, version 2 raises the prompt. lastedSustainVersionCode 1 gives
	 * the optional message and 2 the forced one, as the tests below assert.
	 */
	private AlertDialog updateDialog(int version, int lastedSustainVersionCode, String url, String storageState) {
		JsonObject v = Store.data.getAsJsonObject("version");
		v.addProperty("version", version);
		v.addProperty("lastedSustainVersionCode", lastedSustainVersionCode);
		v.addProperty("url", url);
		// The storage state is set before launch so the download destination is chosen from it:
		// mounted or removed decides between external storage and getFilesDir.
		ShadowEnvironment.setExternalStorageState(storageState);
		splash = launch();
		idleUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void optionalUpdateDownloadsTheApkToTheSdCardAndOpensTheInstaller() {
		installs(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void optionalUpdateWithoutSdCardDownloadsToTheFilesFolder() {
		File apk = installs(Environment.MEDIA_REMOVED);
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), apk.getParentFile());
	}

	/** takes the optional update with the given storage state; the apk the installer opens */
	private File installs(String storageState) {
		AlertDialog dialog = updateDialog(2, 1, "/apk/pdmm.apk", storageState);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.soft_update_info), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final List<Intent> started = new ArrayList<Intent>();
		// The two activities may start in either order, so each idle pass drains every pending
		// started intent until both have arrived.
		idleUntil("installer and welcome", () -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				started.add(i);
			}
			return started.size() == 2;
		});
		// Whichever intent carries ACTION_VIEW is the installer; the other must then be
		// WelcomeActivity.
		Intent install = Intent.ACTION_VIEW.equals(started.get(0).getAction()) ? started.get(0) : started.get(1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("pdmm.apk", apk.getName());
		// The file size must equal what the backend serves for this path, so a partial or empty
		// download fails here.
		assertEquals(22, apk.length());
		assertTrue(started.get(0) == install ? started.get(1).getComponent().getClassName().equals(WelcomeActivity.class.getName())
				: started.get(0).getComponent().getClassName().equals(WelcomeActivity.class.getName()));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification under id 23 must have been posted during the download.
		assertNotNull(shadowOf(nm).getNotification(23));
		return apk;
	}

	@Test
	public void forcedUpdateRefusedClosesTheApp() {
		AlertDialog dialog = updateDialog(2, 2, "/apk/pdmm.apk", Environment.MEDIA_MOUNTED);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.soft_update_forced_info), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The main looper is idled so the finish caused by the negative button is processed before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// Nothing is started after the refusal: neither the installer nor the welcome screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void failedDownloadIsReported() {
		// A url the backend does not serve makes the download fail once the positive button is
		// pressed.
		updateDialog(2, 1, "/apk/missing.apk", Environment.MEDIA_MOUNTED).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertToast(RuntimeEnvironment.getApplication().getString(R.string.soft_load_error));
	}
}
