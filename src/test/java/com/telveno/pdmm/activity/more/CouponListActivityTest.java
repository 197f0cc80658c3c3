/*
 * Checks the coupon list's three tabs, its paging and the read-only view reached from a row, and
 * shares openCoupons, tab, showsIds and ids with CouponAddActivityTest. A coupon's tab is worked
 * out from its begin and end times against now when it is listed, not only from its stored state.
 * The last test shows this by moving two times an hour back. Lists load asynchronously, so every
 * check waits through idleUntil for the exact ids expected.
 */
package com.telveno.pdmm.activity.more;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.model.VoucherAction;
import com.telveno.pdmm.widget.xListView.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Store;

/** J50 coupon list, J52 view and invalidate, the state worked out from the dates. */
public class CouponListActivityTest extends AppTestBase {

	/** The coupon list as the More tab starts it, logged in as the demo merchant (store 301). */
	static CouponListActivity openCoupons() {
		MainActivity main = loginAs("13800000000", "123456");
		return (CouponListActivity) start(new Intent(main, CouponListActivity.class));
	}

	/** The list of tab position (0 not started, 1 running, 2 ended), after paging to it. */
	static XListView tab(CouponListActivity a, int position) {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(position);
		// Idling lets the page change and the tab's views settle before tabList looks up the list.
		shadowOf(getMainLooper()).idle();
		return (XListView) tabList(a, position);
	}

	/** Waits until the list holds the coupons of these ids, in this order. */
	static void showsIds(final XListView list, String... ids) {
		final List<String> want = Arrays.asList(ids);
		// The whole ordered list is compared, so missing, extra or reordered rows keep it waiting
		// until idleUntil gives up.
		idleUntil("coupons " + want, () -> ids(list).equals(want));
	}

	/** The ids of the coupons (action_id) or products (product_id) a list holds, in order. */
	static List<String> ids(XListView list) {
		List<String> r = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows of any other type, such as the header and the footer, are skipped, so only data
			// rows are listed.
			Object row = adapter.getItem(i);
			if (row instanceof VoucherAction) {
				r.add(((VoucherAction) row).action_id);
			} else if (row instanceof ProductPo) {
				r.add(((ProductPo) row).product_id);
			}
		}
		return r;
	}


	/** Opens a row (1 = first coupon) into CouponAddActivity, as the list starts it. */
	private static ShadowActivity.IntentForResult open(CouponListActivity a, XListView list, int row) {
		// The position counts the header, so row 1 is the first coupon.
		list.performItemClick(null, row, 0);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Existing coupons open with request code 2 and new ones with 1, which is how the add
		// screen knows to be read-only.
		assertEquals(2, r.requestCode);
		return r;
	}

	private static CouponAddActivity loaded(ShadowActivity.IntentForResult r) {
		CouponAddActivity view = (CouponAddActivity) start(r.intent);
		final EditText name = (EditText) view.findViewById(R.id.couponNameEdit);
		// The coupon's details arrive after start; a non-empty name shows they have been loaded.
		idleUntil("the coupon", () -> name.getText().length() > 0);
		return view;
	}

	@Test
	public void tabsListTheStoresCouponsByState() {
		CouponListActivity a = openCoupons();
		showsIds(tab(a, 0), "40003");
		XListView running = tab(a, 1);
		showsIds(running, "40002", "40001");
		showsIds(tab(a, 2), "40004");
		List<String> row = texts(running.getAdapter().getView(2, null, running));
		// Position 2 is the second running coupon, 40001.
		assertEquals(Arrays.asList("新店开业满100减10", "10.0", "满100.0元可用", "136/200"), row);
	}

	@Test
	public void runningTabPagesByTenAndLoadsMoreFromTheFooter() {
		// Eleven copies of 40001 are added with create_time falling by one, so they list in index
		// order after the two seeded coupons. Thirteen running coupons make a full page of ten and
		// a second page of three.
		for (int i = 0; i < 11; i++) {
			JsonObject v = Store.find("vouchers", "action_id", "40001").deepCopy();
			v.addProperty("action_id", String.valueOf(41000 + i));
			v.addProperty("create_time", 1000L - i);
			Store.list("vouchers").add(v);
		}
		CouponListActivity a = openCoupons();
		XListView running = tab(a, 1);
		showsIds(running, "40002", "40001", "41000", "41001", "41002", "41003", "41004", "41005", "41006", "41007");
		ListAdapter adapter = running.getAdapter();
		// The last adapter row is the footer, and its first child is the load-more view, which
		// hides once the last page arrives.
		View more = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, running)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		idleUntil("the second page", () -> ids(running).size() == 13);
		assertEquals(Arrays.asList("41008", "41009", "41010"), ids(running).subList(10, 13));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void openedCouponIsReadOnlyAndInvalidatingMovesItToEnded() {
		CouponListActivity a = openCoupons();
		XListView running = tab(a, 1);
		showsIds(running, "40002", "40001");
		ShadowActivity.IntentForResult r = open(a, running, 2);
		CouponAddActivity view = loaded(r);
		assertEquals("新店开业满100减10", ((EditText) view.findViewById(R.id.couponNameEdit)).getText().toString());
		// Opened with request code 2, the form is read-only: its fields are disabled and it has no
		// submit.
		assertFalse(view.findViewById(R.id.moneyEdit).isEnabled());
		assertEquals(View.GONE, view.findViewById(R.id.submitBtn).getVisibility());

		click(view.findViewById(R.id.invalidBtn));
		// The confirm dialog must be accepted before the invalidation is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		assertToast("使优惠券失效成功");
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		assertTrue(view.isFinishing());
		// The result is handed back by hand. The list then reloads, and 40001 moves from running
		// to ended.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		showsIds(running, "40002");
		showsIds(tab(a, 2), "40001", "40004");
	}

	@Test
	public void stateFollowsTheDatesWhenListedAndEndedCouponsOfferNoInvalidate() {
		// A time one hour before now, in yyyy-MM-dd HH:mm:ss.
		String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000));
		// stored as not started / running, but 40003 began and 40001 ended an hour ago
		Store.find("vouchers", "action_id", "40003").addProperty("begin_time", hourAgo);
		Store.find("vouchers", "action_id", "40001").addProperty("end_time", hourAgo);
		CouponListActivity a = openCoupons();
		// 40003 now lists as running and 40001 as ended, although their stored state was not
		// changed.
		showsIds(tab(a, 1), "40003", "40002");
		XListView ended = tab(a, 2);
		showsIds(ended, "40001", "40004");

		CouponAddActivity view = loaded(open(a, ended, 1));
		// An ended coupon offers neither invalidate nor submit.
		assertEquals(View.GONE, view.findViewById(R.id.invalidBtn).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.submitBtn).getVisibility());
	}
}
