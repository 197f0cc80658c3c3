/*
 * Swaps the store's logo and cover through the shared photo flow. It checks that each upload
 * changes only its own field, both in the backend record and in the app's in-memory default store.
 * Other fields, such as the contact name, must stay as they were. A reopened design screen must
 * show the saved logo.
 */
package com.telveno.pdmm.activity.more;

import static com.telveno.pdmm.activity.more.MoreActivityTest.shows;
import static com.telveno.pdmm.activity.more.PersonalSettingActivityTest.click;
import static com.telveno.pdmm.activity.more.PersonalSettingActivityTest.pickPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.application.MainApplication;

import org.junit.Test;

import backend.Store;

public class StoreDesignActivityTest extends AppTestBase {

	@Test
	public void logoAndCoverAreCroppedUploadedAndSavedAlone() throws Exception {
		MainActivity main = loginAs("13800000000", "123456");
		Activity more = start(new Intent(main, MoreActivity.class));
		click(more.findViewById(R.id.storeSettingLayout));
		Activity storeSetting = next(more);
		click(storeSetting.findViewById(R.id.storeDesignLayout));
		StoreDesignActivity design = (StoreDesignActivity) next(storeSetting);
		final JsonObject store = Store.find("stores", "store_id", "301");
		// Both images load asynchronously, and polling until each view holds its cached bitmap
		// shows that the stored paths were loaded before anything changes.
		idleUntil("the stored logo and cover", () -> shows(design.storeLogoImg, "/images/store/logo301.png")
				&& shows(design.storeImg, "/images/store/cover301.png"));

		Intent crop = pickPicture(design, design.findViewById(R.id.storeImgLayout), true);
		// The crop started from storeImgLayout must ask for a 2:1 aspect ratio.
		assertEquals(2, crop.getIntExtra("aspectX", 0));
		assertEquals(1, crop.getIntExtra("aspectY", 0));
		// The upload finishes asynchronously, so the test waits until store_logo in the app's
		// in-memory default store moves off the old path before reading the backend.
		idleUntil("the new logo", new Condition() {
			public boolean holds() {
				return !"/images/store/logo301.png".equals(MainApplication.getInstance().getMallUserData().defaultMallStore.store_logo);
			}
		});
		String logo = Store.str(store, "store_logo");
		assertTrue(logo, logo.startsWith("/images/product/"));
		assertEquals("/images/store/cover301.png", Store.str(store, "store_img"));
		// A new screen started from store settings must show the new logo, proving that it reads
		// the saved path rather than the first screen's state.
		StoreDesignActivity reopened = (StoreDesignActivity) start(new Intent(storeSetting, StoreDesignActivity.class));
		idleUntil("the new logo on reopening", () -> shows(reopened.storeLogoImg, logo));

		// The second pick goes through the gallery branch of pickPicture.
		pickPicture(design, design.findViewById(R.id.storeCoverImgLayout), false);
		idleUntil("the new cover", new Condition() {
			public boolean holds() {
				return !"/images/store/cover301.png".equals(MainApplication.getInstance().getMallUserData().defaultMallStore.store_img);
			}
		});
		// After the cover upload, the logo stays as saved, the cover gets its own new path and the
		// contact name is untouched. Saving one image therefore leaves the other fields as they
		// were.
		assertEquals(logo, Store.str(store, "store_logo"));
		assertNotEquals(logo, Store.str(store, "store_img"));
		assertEquals("李明", Store.str(store, "contact_name"));
		// The in-memory store and the backend record must agree on the new cover.
		assertEquals(Store.str(store, "store_img"), MainApplication.getInstance().getMallUserData().defaultMallStore.store_img);
	}
}
