/*
 * Drives the order-grabbing screens under Robolectric: the two-tab list, the order detail and the
 * result screen, with the backend Store checked after each action. Tab 0 lists open orders and tab
 * 1 the store's own. Helpers wait for a tab's rows, read each row as name, distance and state,
 * open a row's detail from the list's started intent, and confirm the call prompt to catch the
 * ACTION_CALL intent. A grab changes the order's record, and a grab on an order already taken
 * leaves it unchanged.
 */
package com.telveno.pdmm.activity.qd;

import static com.telveno.pdmm.activity.order.OrderListActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.Store;

public class QdListActivityTest extends AppTestBase {

	static QdListActivity qdList() {
		return (QdListActivity) start(new Intent(loginAs("13800000000", "123456"), QdListActivity.class));
	}

	/** the list of a tab once it shows orders */
	static ListView tab(QdListActivity a, int position) {
		// Waits until the tab exists, has an adapter, and shows more than its header and footer
		// rows.
		idleUntil("tab " + position, () -> tabList(a, position) != null && tabList(a, position).getAdapter() != null
				&& tabList(a, position).getAdapter().getCount() > 2);
		return tabList(a, position);
	}

	/** content and state of each row */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Position 0 and the last position are the list's wrapper rows, so only the rows between
		// them are read.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.qdUserNameText)).getText() + " " + ((TextView) row.findViewById(R.id.qdDistanceText)).getText()
					+ " " + ((TextView) row.findViewById(R.id.qdStateText)).getText());
		}
		return out;
	}

	/** the detail screen of an order, opened from its row in a tab */
	static QdDetailActivity detail(QdListActivity a, int tab, String user) {
		ListView list = tab(a, tab);
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(user)) {
				// List positions are one past row indices because of the header. Each row whose
				// text starts with the name is clicked.
				list.performItemClick(null, i + 1, i + 1);
			}
		}
		// The started intent must be launched by hand. Its order has loaded once the state text is
		// non-empty.
		final QdDetailActivity d = (QdDetailActivity) start(shadowOf(a).getNextStartedActivity());
		idleUntil("order", () -> d.ztText.getText().length() > 0);
		return d;
	}

	/** confirms the call prompt and returns the call started */
	static Intent call(android.app.Activity a) {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tabsListOpenOrdersAndTheStoresOwn() {
		QdListActivity a = qdList();
		// The open orders are compared as a set, so their display order is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("赵女士 小于0.5公里 待接单", "钱先生 1.02公里 待接单", "孙女士 1.32公里 待接单",
				"李先生 2.50公里 待接单")), new HashSet<String>(rows(tab(a, 0))));
		assertEquals(Arrays.asList("周女士 1.10公里 已接单", "吴先生 0.89公里 已完成"), rows(tab(a, 1)));
	}

	@Test
	public void grabAnOpenOrderThenCallTheBuyer() {
		// the store moved 0.01° of latitude (1111.95 m) south of the order's send_lbs 120.137,30.282
		Store.find("stores", "store_id", "301").addProperty("store_lb", "120.137,30.272");
		QdDetailActivity d = detail(qdList(), 0, "赵女士");
		// The detail shows the distance rounded to two decimals, 1111.95 m becoming 1.11 km.
		assertEquals("QD30001 1.11公里 待接单", d.qdhText.getText() + " " + d.jlspText.getText() + " " + d.ztText.getText());
		assertEquals("立即抢单", d.submitBtn.getText().toString());
		d.submitBtn.performClick();
		idleUntil("grabbed", d::isFinishing);
		JsonObject o = Store.find("intentionOrders", "order_id", "30001");
		// Grabbing sets order_state to 1 and records the grabbing store's id and name on the
		// order.
		assertEquals("1 301 鲜丰水果(文三路店)", Store.str(o, "order_state") + " " + Store.str(o, "receive_store_id") + " " + Store.str(o, "receive_store_name"));
		QdResultActivity r = (QdResultActivity) start(shadowOf(d).getNextStartedActivity());
		click(r.contractCustomerBtn);
		Intent call = call(r);
		assertEquals(Intent.ACTION_CALL + " tel:13700000001", call.getAction() + " " + call.getData());
	}

	@Test
	public void takenOrdersOfferACallAndCannotBeGrabbedAgain() {
		QdListActivity a = qdList();
		QdDetailActivity d = detail(a, 1, "周女士");
		assertEquals("联系买家", d.submitBtn.getText().toString());
		d.submitBtn.performClick();
		assertEquals("tel:13700000005", call(d).getData().toString());
		// A completed order hides the action button.
		assertEquals(View.GONE, detail(a, 1, "吴先生").submitBtn.getVisibility());
		// taken by another store while shown
		d = detail(a, 0, "钱先生");
		// The order is taken in the Store after its detail was shown, so the grab is refused and
		// receive_store_id stays unset.
		Store.find("intentionOrders", "order_id", "30002").addProperty("order_state", 1);
		d.submitBtn.performClick();
		assertToast("手慢了，该需求单已被抢");
		assertNull(Store.find("intentionOrders", "order_id", "30002").get("receive_store_id"));
	}
}
