/*
 * Walks CouponAddActivity the way a merchant uses it: open it from the coupon list, fill the form,
 * pick times in its popup, and fill the receive and use settings in GetSetActivity and
 * UseSetActivity. Robolectric only records activities started for a result, so each sub-screen
 * goes through next, which starts it and checks the request code, and then back, which checks that
 * it finished and passes its result. Skipping back leaves the form's settings unset. The tests
 * check the stored voucher, the order of the form's validation, the settings screens' own
 * refusals, and the product chooser's selection, group filter and retry of a failed page.
 */
package com.telveno.pdmm.activity.more;

import static com.telveno.pdmm.activity.more.CouponListActivityTest.click;
import static com.telveno.pdmm.activity.more.CouponListActivityTest.ids;
import static com.telveno.pdmm.activity.more.CouponListActivityTest.openCoupons;
import static com.telveno.pdmm.activity.more.CouponListActivityTest.showsIds;
import static com.telveno.pdmm.activity.more.CouponListActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.adapter.UseSetProductListAdapter;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.widget.xListView.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import backend.Store;

/** J51 add a coupon: the form, its settings screens and the product chooser. */
public class CouponAddActivityTest extends AppTestBase {

	/** Starts the activity the screen started for a result and returns it with its request. */
	private static Activity next(Activity from, int requestCode, ShadowActivity.IntentForResult[] request) {
		// request is a one-slot array so the caller keeps the recorded request for a later back
		// call while the started activity is returned.
		request[0] = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, request[0].requestCode);
		return start(request[0].intent);
	}

	/** The add screen as the coupon list's "添加" starts it. */
	private static CouponAddActivity openAdd() {
		CouponListActivity list = openCoupons();
		click(list.findViewById(R.id.btnTopRightTextOption));
		// Adding asks for request code 1; opening an existing coupon from the list uses 2, as
		// CouponListActivityTest.open checks.
		return (CouponAddActivity) next(list, 1, new ShadowActivity.IntentForResult[1]);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity from, ShadowActivity.IntentForResult request, Activity done) {
		// A sub-screen finishes itself only when its submit is accepted, so a refused submit
		// leaves it open and this check fails.
		assertTrue(done.isFinishing());
		// Passes the finished screen's result code and intent to the starting screen as the answer
		// to the original request.
		shadowOf(from).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Picks a time with the form's TimePopupWindow: today's date plus days, at the time shown. */
	private static void pickTime(CouponAddActivity add, int field, int days) {
		click(add.findViewById(field));
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		((DatePicker) popup.getChildAt(1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Confirming writes the chosen date and time into the clicked field's text.
		popup.getChildAt(0).performClick();
	}

	/**
	 * Writes straight into a field, which lets a test set times the picker would not give, such as
	 * dates in the past.
	 */
	private static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills the receive settings through GetSetActivity: choice 1 or 2, order limit. */
	private static void getSet(CouponAddActivity add, int choice, String limit) {
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		click(add.findViewById(R.id.getSetText));
		// The receive settings are asked for with request code 1 and the use settings with 2.
		Activity getSet = next(add, 1, r);
		((RadioButton) getSet.findViewById(choice)).setChecked(true);
		text(getSet, R.id.limitAmountEdit, limit);
		click(getSet.findViewById(R.id.submitBtn));
		back(add, r[0], getSet);
	}

	/** Sets the use settings to the whole store through UseSetActivity. */
	private static void wholeStore(CouponAddActivity add) {
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		click(add.findViewById(R.id.useSetText));
		Activity useSet = next(add, 2, r);
		((RadioButton) useSet.findViewById(R.id.radio_button1)).setChecked(true);
		click(useSet.findViewById(R.id.submitBtn));
		back(add, r[0], useSet);
	}

	@Test
	public void addedCouponIsStoredAndListedUnderRunning() {
		CouponListActivity list = openCoupons();
		XListView running = tab(list, 1);
		// The running tab is read before adding so that the new coupon can later be seen arriving
		// at its head.
		showsIds(running, "40002", "40001");
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		click(list.findViewById(R.id.btnTopRightTextOption));
		CouponAddActivity add = (CouponAddActivity) next(list, 1, r);
		text(add, R.id.couponNameEdit, "国庆满50减5");
		text(add, R.id.moneyEdit, "5");
		text(add, R.id.couponNumEdit, "30");
		// Starting today and ending ten days later keeps the coupon running, which is why it lists
		// under the running tab.
		pickTime(add, R.id.startTimeText, 0);
		pickTime(add, R.id.endTimeText, 10);
		getSet(add, R.id.radio_button1, "50");
		wholeStore(add);
		// The form shows the use settings as set only after UseSetActivity's result has been
		// handed back.
		assertEquals("已设置", text(add, R.id.useSetText));

		click(add.findViewById(R.id.submitBtn));
		assertToast("优惠券发布成功");
		// The saved voucher is found by its name. Store 301 is the logged-in merchant's. is_use 1
		// and order_amount 50 come from receive choice 1 with limit 50.
		JsonObject v = Store.find("vouchers", "action_name", "国庆满50减5");
		assertEquals("301", Store.str(v, "store_id"));
		assertEquals("1", Store.str(v, "is_use"));
		assertEquals(50.0, v.get("order_amount").getAsDouble(), 0);
		// The form shows minutes only; the stored end_time is the same text with :00 seconds
		// added.
		assertEquals(text(add, R.id.endTimeText) + ":00", Store.str(v, "end_time"));
		// Handing the add screen's result to the list makes the list reload, and the new action_id
		// heads the running tab.
		back(list, r[0], add);
		showsIds(running, Store.str(v, "action_id"), "40002", "40001");
		// Position 1 is the first data row: name, face value, threshold text and the 30/30 count.
		assertEquals(Arrays.asList("国庆满50减5", "5.0", "满50.0元可用", "30/30"),
				texts(running.getAdapter().getView(1, null, running)));
	}

	@Test
	public void formRefusesWhatIsMissingOrWrongAndAllowsAnotherSubmitAfterTheServerRefuses() {
		CouponAddActivity add = openAdd();
		View submit = add.findViewById(R.id.submitBtn);
		// Each submit reports only the first problem it finds. The checks below follow that order:
		// name, face value, time order, receive settings, use settings, then end time against now.
		click(submit);
		assertToast("请输入优惠券名称");
		text(add, R.id.couponNameEdit, "满50减5");
		// A face value with three decimals is refused.
		text(add, R.id.moneyEdit, "5.123");
		click(submit);
		assertToast("面值不合法");
		text(add, R.id.moneyEdit, "5");
		text(add, R.id.couponNumEdit, "30");
		// Equal start and end are refused, so the end must be strictly later than the start.
		text(add, R.id.startTimeText, "2030-01-02 10:00");
		text(add, R.id.endTimeText, "2030-01-02 10:00");
		click(submit);
		assertToast("过期时间必须大于生效时间");
		// Past times pass the order check. The end is compared with the current time only after
		// both settings are filled.
		text(add, R.id.startTimeText, "2020-01-01 10:00");
		text(add, R.id.endTimeText, "2020-01-02 10:00");
		click(submit);
		assertToast("领用设置,未设置领取设置");
		getSet(add, R.id.radio_button2, "0");
		click(submit);
		assertToast("使用设置未设置");
		wholeStore(add);
		click(submit);
		assertToast("过期时间必须晚于当前时间");
		// After this refusal the screen stays open, and the next submit with a future end
		// succeeds. A refused submit therefore must not lock the form.
		assertFalse(add.isFinishing());
		text(add, R.id.endTimeText, "2099-01-02 10:00");
		click(submit);
		assertToast("优惠券发布成功");
		// Receive choice 2 with limit 0 is stored as is_use 0.
		assertEquals("0", Store.str(Store.find("vouchers", "action_name", "满50减5"), "is_use"));
	}

	@Test
	public void settingsScreensRefuseAnIncompleteChoice() {
		CouponAddActivity add = openAdd();
		click(add.findViewById(R.id.getSetText));
		Activity getSet = next(add, 1, new ShadowActivity.IntentForResult[1]);
		click(getSet.findViewById(R.id.submitBtn));
		// Submitting with no choice is refused and the screen stays open.
		assertToast("请选择领取设置");
		((RadioButton) getSet.findViewById(R.id.radio_button1)).setChecked(true);
		// A limit with three decimals is refused, like the face value.
		text(getSet, R.id.limitAmountEdit, "1.234");
		click(getSet.findViewById(R.id.submitBtn));
		assertToast("订单限制金额不合法");
		assertFalse(getSet.isFinishing());

		click(add.findViewById(R.id.useSetText));
		Activity useSet = next(add, 2, new ShadowActivity.IntentForResult[1]);
		click(useSet.findViewById(R.id.submitBtn));
		assertToast("请选择使用类型");
		((RadioButton) useSet.findViewById(R.id.radio_button2)).setChecked(true);
		// Checking the second option starts the product chooser at once. It is not run here, so no
		// product is picked.
		assertEquals(UseSetProductListActivity.class.getName(),
				shadowOf(useSet).getNextStartedActivity().getComponent().getClassName());
		click(useSet.findViewById(R.id.submitBtn));
		assertToast("未选择商品");
		// With no product picked, the submit is refused and the choice falls back to the first
		// option.
		assertTrue(((RadioButton) useSet.findViewById(R.id.radio_button1)).isChecked());
		assertFalse(useSet.isFinishing());
	}

	/**
	 * Needs productServer!productList, which stubs/backend/ProductServer.java (the products issue)
	 * serves: it fails with "未知的服务" until that file is merged.
	 */
	@Test
	public void productChooserTogglesRowsSelectsAllFiltersByGroupAndHandsTheChoiceBack() {
		CouponAddActivity add = openAdd();
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		click(add.findViewById(R.id.useSetText));
		Activity useSet = next(add, 2, r);
		((RadioButton) useSet.findViewById(R.id.radio_button2)).setChecked(true);
		ShadowActivity.IntentForResult[] r2 = new ShadowActivity.IntentForResult[1];
		// UseSetActivity starts the chooser with request code 1.
		UseSetProductListActivity chooser = (UseSetProductListActivity) next(useSet, 1, r2);
		final XListView products = (XListView) chooser.findViewById(R.id.xListView);
		idleUntil("the first page of products", () -> ids(products).size() == 10);
		List<String> page = ids(products);

		// Positions count the list header, so 1 and 2 are the first two products. Clicking
		// position 1 twice deselects it, leaving only the second product, page.get(1).
		products.performItemClick(null, 1, 0);
		products.performItemClick(null, 2, 0);
		products.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList(page.get(1)), selected(chooser));
		// The select-all text toggles: the first click selects every loaded product and the second
		// clears them all.
		click(chooser.findViewById(R.id.allSelectText));
		assertEquals(new HashSet<String>(page), new HashSet<String>(selected(chooser)));
		click(chooser.findViewById(R.id.allSelectText));
		assertTrue(selected(chooser).isEmpty());

		// The group screen is not run; its result is faked with group 502. The chooser then shows
		// the group's name and reloads only that group's products.
		click(chooser.findViewById(R.id.groupText));
		ShadowActivity.IntentForResult groups = shadowOf(chooser).getNextStartedActivityForResult();
		PtProductGroup group = new PtProductGroup();
		group.product_group_id = "502";
		group.name = "热销推荐";
		shadowOf(chooser).receiveResult(groups.intent, Activity.RESULT_OK, new Intent().putExtra("ptProductGroup", group));
		assertEquals("热销推荐", text(chooser, R.id.groupText));
		idleUntil("group 502", () -> new HashSet<String>(ids(products)).equals(new HashSet<String>(Arrays.asList("1001", "1003", "1011", "1012"))));
		// Picks the first product of the filtered list and hands the choice back to
		// UseSetActivity.
		products.performItemClick(null, 1, 0);
		click(chooser.findViewById(R.id.selectBtn));
		back(useSet, r2[0], chooser);
		click(useSet.findViewById(R.id.submitBtn));
		// The second use option comes back as all_good 2, with the picked ids in productIdList.
		assertEquals(2, shadowOf(useSet).getResultIntent().getIntExtra("all_good", 0));
		assertEquals(Arrays.asList(ids(products).get(0)), shadowOf(useSet).getResultIntent().getStringArrayListExtra("productIdList"));
		back(add, r[0], useSet);
		assertEquals("已设置", text(add, R.id.useSetText));
	}

	@Test
	public void productChooserAsksAgainForAPageThatFailed() {
		CouponAddActivity add = openAdd();
		click(add.findViewById(R.id.useSetText));
		Activity useSet = next(add, 2, new ShadowActivity.IntentForResult[1]);
		((RadioButton) useSet.findViewById(R.id.radio_button2)).setChecked(true);
		UseSetProductListActivity chooser = (UseSetProductListActivity) next(useSet, 1, new ShadowActivity.IntentForResult[1]);
		XListView products = (XListView) chooser.findViewById(R.id.xListView);
		idleUntil("the first page of products", () -> ids(products).size() == 10);
		// a product the server cannot read makes the next page fail
		JsonObject broken = JsonParser.parseString("{\"product_id\":\"1099\",\"store_id\":\"301\",\"state\":\"1\"}").getAsJsonObject();
		Store.list("products").add(broken);
		// The retry must ask for the same page again. With the bad product removed, the second
		// load adds the remaining three products, giving 13.
		chooser.onLoadMore();
		// The failure is seen only through the toast whose text starts with the server-error
		// prefix.
		idleUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("服务器错误"));
		Store.list("products").remove(broken);
		chooser.onLoadMore();
		idleUntil("the second page of products", () -> ids(products).size() == 13);
	}

	/**
	 * The list wraps the chooser's adapter in a HeaderViewListAdapter because of its header, so
	 * the adapter is unwrapped to read its selected ids.
	 */
	private static List<String> selected(UseSetProductListActivity chooser) {
		XListView list = (XListView) chooser.findViewById(R.id.xListView);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return ((UseSetProductListAdapter) adapter).getSelectProductIdList();
	}
}
