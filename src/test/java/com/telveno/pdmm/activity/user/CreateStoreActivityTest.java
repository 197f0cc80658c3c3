/*
 * Tests for the no-store screen, for creating a first store with its company, and for the category
 * and area pickers that the create form uses. The static helpers are shared with
 * SelectStoreActivityTest: set fills an EditText, tapRow waits for a row and clicks it,
 * pickCategory drives the category dialog, and pickArea walks the area picker activity. pickArea
 * then hands the picker's result back to the create screen by hand through receiveResult. row
 * finds a list position by its text, comparing MallLatn items by name and every other item by
 * toString.
 */
package com.telveno.pdmm.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.model.MallLatn;
import com.telveno.pdmm.model.ext.MallUserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** J9 no store, J10 first store, J12 category picker, J13 area picker */
public class CreateStoreActivityTest extends AppTestBase {


	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** taps the row of that text in a list with a header row (XListView) or without */
	static void tapRow(final ListView list, final String text) {
		// Rows arrive from a server reply, so the tap waits until the wanted row exists.
		idleUntil("row " + text, () -> row(list, text) >= 0);
		// the reply's finish message (which frees the screen for the next tap) follows its success message
		settle();
		// The row is looked up again after settling, and the same index is given as both position
		// and id. getItemAtPosition counts header rows too, so the index fits performItemClick.
		int i = row(list, text);
		list.performItemClick(null, i, i);
	}

	static void settle() {
		try {
			// A real 50 ms sleep lets the reply thread post its finish message, and idling the
			// main looper then runs it.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// An interrupt is turned into a test failure rather than ignored.
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Null items are skipped, so they can never match the text.
			if (item != null && text.equals(item instanceof MallLatn ? ((MallLatn) item).name : item.toString())) {
				return i;
			}
		}
		return -1;
	}

	/** opens the category dialog and picks one */
	static void pickCategory(Activity create, String name) {
		// Earlier dialogs are cleared so the lookup that follows finds the one this click opens.
		ShadowDialog.reset();
		click(create.findViewById(R.id.mainCategoryText));
		tapRow(dialogList("category dialog"), name);
		assertEquals(name, ((TextView) create.findViewById(R.id.mainCategoryText)).getText().toString());
	}

	/** walks the area picker of that field province -> city -> county and hands its result back */
	static Activity pickArea(Activity create, int field, String... names) {
		click(create.findViewById(field));
		// The field click starts the picker for a result, and start launches that request.
		Intent request = shadowOf(create).getNextStartedActivity();
		Activity address = start(request);
		for (String name : names) {
			tapRow((ListView) address.findViewById(R.id.xListView), name);
		}
		// The last tap, on a county, makes the picker finish itself.
		assertTrue(address.isFinishing());
		// The result code and intent are passed back to the create screen as if the picker had
		// returned.
		shadowOf(create).receiveResult(request, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		return address;
	}

	@Test
	public void noStoreLogOutGoesBackToLogin() {
		saveUser("13800000002", "123456");
		NoStroeActivity noStore = launchTo(NoStroeActivity.class);
		click(noStore.findViewById(R.id.btnTopLeftTextOption));
		assertTrue(next(noStore) instanceof LoginActivity);
		assertNull(MainApplication.getInstance().getMallUserData());
	}

	@Test
	public void firstStoreCreatesTheCompanyAndOpensMain() {
		saveUser("13800000002", "123456");
		NoStroeActivity noStore = launchTo(NoStroeActivity.class);
		click(noStore.findViewById(R.id.submitBtn));
		Activity create = next(noStore);
		// The contact phone row is hidden on the form for a first store.
		assertEquals(View.GONE, create.findViewById(R.id.contactPhoneLayout).getVisibility());
		set(create, R.id.companyNameEdit, "张三商贸有限公司");
		pickArea(create, R.id.companyAddressText, "浙江省", "杭州市", "西湖区");
		// The address label is province, city and county joined with no separator.
		assertEquals("浙江省杭州市西湖区", ((TextView) create.findViewById(R.id.companyAddressText)).getText().toString());
		set(create, R.id.companyDetailAddressEdit, "文二路1号");
		set(create, R.id.storeNameEdit, "张三便利店");
		pickArea(create, R.id.storeAddressText, "江苏省", "苏州市", "姑苏区");
		assertEquals("江苏省苏州市姑苏区", ((TextView) create.findViewById(R.id.storeAddressText)).getText().toString());
		pickCategory(create, "日用百货");
		set(create, R.id.nameEdit, "张三");
		click(create.findViewById(R.id.submitBtn));
		assertTrue(next(create) instanceof MainActivity);
		MallUserData data = MainApplication.getInstance().getMallUserData();
		assertEquals("张三便利店", data.defaultMallStore.store_name);
		assertEquals("日用百货", data.defaultMallStore.category_name);
		assertEquals("张三商贸有限公司", data.company.company_name);
		// The new company row belongs to user 103, and its area_code comes from the picked company
		// county.
		assertEquals("8110106", Store.str(Store.find("companies", "user_id", "103"), "area_code"));
		assertEquals("姑苏区", data.defaultMallStore.area.county);
		// Creating the first store clears the noStore flag.
		assertEquals(0, data.noStore);
	}

	@Test
	public void formChecksOfTheFirstStore() {
		saveUser("13800000002", "123456");
		NoStroeActivity noStore = launchTo(NoStroeActivity.class);
		click(noStore.findViewById(R.id.submitBtn));
		Activity create = next(noStore);
		// Old toasts are cleared so each assertion reads the toast of its own submit.
		ShadowToast.reset();
		click(create.findViewById(R.id.submitBtn));
		// Each submit reports the first field still missing, in the order company name, company
		// address, detail address, store name, category, then real name.
		assertToast("请填写公司名称");
		set(create, R.id.companyNameEdit, "张三商贸有限公司");
		click(create.findViewById(R.id.submitBtn));
		assertToast("请选择公司地址");
		pickArea(create, R.id.companyAddressText, "江苏省", "南京市", "玄武区");
		click(create.findViewById(R.id.submitBtn));
		assertToast("请填写详细地址");
		set(create, R.id.companyDetailAddressEdit, "中山路1号");
		click(create.findViewById(R.id.submitBtn));
		assertToast("请填写店铺名称");
		set(create, R.id.storeNameEdit, "张三便利店");
		click(create.findViewById(R.id.submitBtn));
		assertToast("请填选择主营类目");
		pickCategory(create, "水果生鲜");
		click(create.findViewById(R.id.submitBtn));
		assertToast("请填写您的真实姓名");
		// No company row is written while any check fails.
		assertNull(Store.find("companies", "user_id", "103"));
	}

	@Test
	public void areaPickerReopensAtCountyAndGoesBackUp() {
		// A province with no cities is added to the regions table for the second half of the test.
		Store.list("regions").add(JsonParser.parseString("{\"latn_id\":8150000,\"name\":\"澳门特别行政区\",\"parent_id\":8100000,\"latn_level\":1}"));
		saveUser("13800000002", "123456");
		NoStroeActivity noStore = launchTo(NoStroeActivity.class);
		click(noStore.findViewById(R.id.submitBtn));
		Activity create = next(noStore);
		pickArea(create, R.id.companyAddressText, "浙江省", "宁波市", "江北区");
		// Reopening after a full pick starts at the county list of the chosen city, with the
		// province and city labels filled in.
		click(create.findViewById(R.id.companyAddressText));
		Activity address = start(shadowOf(create).getNextStartedActivity());
		assertEquals("浙江省", ((TextView) address.findViewById(R.id.provinceText)).getText().toString());
		assertEquals("宁波市", ((TextView) address.findViewById(R.id.cityText)).getText().toString());
		ListView list = (ListView) address.findViewById(R.id.xListView);
		idleUntil("counties", () -> row(list, "海曙区") >= 0);
		settle();
		// Tapping the province label goes back up to the province list and hides the city level.
		address.findViewById(R.id.provinceLayout).performClick();
		assertEquals(View.GONE, address.findViewById(R.id.cityLayout).getVisibility());
		tapRow(list, "广东省");
		assertEquals(View.VISIBLE, address.findViewById(R.id.provinceLayout).getVisibility());
		tapRow(list, "广州市");
		tapRow(list, "天河区");
		// The picker returns the county as a MallLatn under "countyMallLatn".
		assertEquals("天河区", ((MallLatn) shadowOf(address).getResultIntent().getSerializableExtra("countyMallLatn")).name);

		// a province without cities leaves no province rows to be taken for its cities
		click(create.findViewById(R.id.storeAddressText));
		address = start(shadowOf(create).getNextStartedActivity());
		ListView provinces = (ListView) address.findViewById(R.id.xListView);
		tapRow(provinces, "澳门特别行政区");
		settle();
		// After tapping the province with no cities, the list must not still show the province
		// rows.
		assertEquals(-1, row(provinces, "浙江省"));
	}
}
