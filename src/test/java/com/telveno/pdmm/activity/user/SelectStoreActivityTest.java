/*
 * Tests for switching stores on an account with two stores and no saved default, and for adding
 * another store to that account's company. selectStore logs in, launches SelectStoreActivity and
 * checks the company header. The set and pickCategory helpers of CreateStoreActivityTest fill the
 * add-store form.
 */
package com.telveno.pdmm.activity.user;

import static com.telveno.pdmm.activity.user.CreateStoreActivityTest.pickCategory;
import static com.telveno.pdmm.activity.user.CreateStoreActivityTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** J14 switch store, J11 extra store (13800000001 has stores 302 and 303, none saved as default) */
public class SelectStoreActivityTest extends AppTestBase {

	private static SelectStoreActivity selectStore() {
		saveUser("13800000001", "123456");
		SelectStoreActivity select = launchTo(SelectStoreActivity.class);
		assertEquals("宁波海港商贸有限公司", ((TextView) select.findViewById(R.id.companyText)).getText().toString());
		return select;
	}

	@Test
	public void chosenStoreBecomesTheSavedDefault() {
		SelectStoreActivity select = selectStore();
		ListView list = (ListView) select.findViewById(R.id.xListView);
		// Position 0 is the list header, so the stores start at 1: 302 at 1 and 303 at 2.
		assertEquals("302", ((MallStore) list.getItemAtPosition(1)).store_id);
		// Picking position 2 chooses 303, which becomes the default both in the app's user data
		// and in SharedPreferences.
		list.performItemClick(null, 2, 2);
		assertTrue(next(select) instanceof MainActivity);
		assertEquals("303", MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);
		assertEquals("303", new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).getDefaultMallStoreId());
	}

	@Test
	public void backWithoutChoosingLogsOut() {
		SelectStoreActivity select = selectStore();
		// Leaving without a choice clears the user data and returns to login.
		click(select.findViewById(R.id.btnTopBack));
		assertTrue(next(select) instanceof LoginActivity);
		assertNull(MainApplication.getInstance().getMallUserData());
	}

	@Test
	public void plusCreatesAnotherStoreOfTheCompany() {
		SelectStoreActivity select = selectStore();
		click(select.findViewById(R.id.btnTopRightImageOption));
		Activity create = next(select);
		// Adding to an existing company hides the company section and pre-fills the contact phone
		// with the account.
		assertEquals(View.GONE, create.findViewById(R.id.companyLayout).getVisibility());
		assertEquals("13800000001", ((EditText) create.findViewById(R.id.contactPhoneEdit)).getText().toString());
		set(create, R.id.storeNameEdit, "海港生鲜(鄞州店)");
		pickCategory(create, "水果生鲜");
		set(create, R.id.nameEdit, "王芳");
		click(create.findViewById(R.id.submitBtn));
		// The create screen finishes itself only after the server reply, so the test idles until
		// then.
		idleUntil("store created", () -> create.isFinishing());
		// The new store is linked to the account's company 202.
		assertEquals("202", Store.str(Store.find("stores", "store_name", "海港生鲜(鄞州店)"), "company_id"));
		// 回到选择店铺页
		select.onResume();
		ListView list = (ListView) select.findViewById(R.id.xListView);
		assertEquals("海港生鲜(鄞州店)", ((MallStore) list.getItemAtPosition(3)).store_name);
	}
}
