/*
 * Drives the product list screen and the screens it opens under Robolectric, then checks the rows
 * shown and the records saved in the backend Store. The list is a ViewPager of ProductListFragment
 * tabs, one per product state, and each tab wraps its adapter in a HeaderViewListAdapter. So
 * helpers read products through the wrapped adapter and wait until an exact row count has loaded.
 * Screens started for a result (groups, detail, batch) get that result back only through back, and
 * the tabs then refresh. Row popups, confirm prompts and the promotion dialog are reached through
 * the latest popup window or dialog Robolectric recorded.
 */
package com.telveno.pdmm.activity.product;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.adapter.ProductBatchAdapter;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.widget.xListView.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import backend.Store;

/** J20-J24, J29: the product list tab, its groups, row popup, detail, batch and promotion. */
public class ProductListTest extends AppTestBase {

	private static ProductListActivity openList() {
		MainActivity main = loginAs("13800000000", "123456");
		return (ProductListActivity) start(new Intent(main, ProductListActivity.class));
	}

	/**
	 * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". After
	 * switching page and idling, that tag finds the fragment for the tab.
	 */
	private static ProductListFragment tab(ProductListActivity a, int tab) {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return (ProductListFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
	}

	/** the product ids a list shows once it shows that many rows */
	private static List<String> ids(final ListView list, final int count) {
		// Waits for an exact count of data rows in the wrapped adapter, leaving out the list's
		// header and footer. A later page or a refresh therefore has to settle on that count
		// first.
		idleUntil(count + " rows", () -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			ids.add(((ProductPo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i)).product_id);
		}
		return ids;
	}

	private static List<String> ids(ProductListActivity a, int tab, int count) {
		return ids(list(tab(a, tab)), count);
	}

	/** waits until the refreshed tab shows that product first */
	private static void first(ProductListActivity a, int tab, final String id) {
		final ListView list = list(tab(a, tab));
		// The count check skips the moment when only the two wrapper rows are present, and the id
		// check waits until the refresh puts this product on top.
		idleUntil(id + " first", () -> list.getAdapter().getCount() > 2
				&& id.equals(((ProductPo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0)).product_id));
	}

	private static XListView list(ProductListFragment f) {
		return (XListView) f.getView().findViewById(R.id.xListView);
	}


	/**
	 * Checks the prompt's text before confirming, so the test fails if the wrong action asked.
	 */
	private static void confirm(String question) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) d.findViewById(R.id.contentText)).getText().toString());
		click(d.findViewById(R.id.confirmBtn));
	}

	/** opens the row popup of the first product of the tab; returns its visible labels */
	private static List<String> popup(ProductListActivity a, int tab) {
		XListView list = list(tab(a, tab));
		// Lets the list lay out its rows; child 0 is the list header, so child 1 is the first
		// product's row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		click(list.getChildAt(1).findViewById(R.id.operateImg));
		// Returns the texts of the latest popup. Only the options the product's state allows are
		// visible in it.
		return texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
	}

	private static void popupClick(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(p.getContentView().findViewById(id));
		// Choosing an option must also close the popup.
		assertFalse(p.isShowing());
	}

	/** the activity the screen started for a result, then started */
	private static Activity started(Activity from, Class<?> expected) {
		Activity a = next(from);
		assertEquals(expected, a.getClass());
		return a;
	}

	/** the batch screen of the list's first tab, once it shows the first page */
	private static ProductBatchActivity openBatch(ProductListActivity a) {
		// Waits for the first page of ten rows before opening the batch screen, which must load
		// its own first page of ten.
		ids(a, 0, 10);
		click(a.findViewById(R.id.batchImgBtn));
		ProductBatchActivity batch = (ProductBatchActivity) started(a, ProductBatchActivity.class);
		ids((XListView) batch.findViewById(R.id.xListView), 10);
		return batch;
	}

	/** hands the finished screen's result back to the screen that started it */
	private static void back(Activity child, Activity parent) {
		// Robolectric does not return results on its own. So the finished child's intent, code and
		// data go to the parent's onActivityResult, and the looper runs the parent's refresh.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTabListsItsStateNewestFirstAndPages() {
		ProductListActivity a = openList();
		// Pages hold ten products, sorted by id from highest down. Loading one more page adds the
		// last three, ending with 1001 as item 13.
		assertEquals(asList("1013", "1012", "1011", "1010", "1009", "1008", "1007", "1006", "1005", "1004"), ids(a, 0, 10));
		tab(a, 0).onLoadMore();
		assertEquals("1001", ids(a, 0, 13).get(12));
		assertEquals(asList("1015", "1014"), ids(a, 1, 2));
		assertEquals(asList("1018", "1017", "1016"), ids(a, 2, 3));
	}

	@Test
	public void chosenGroupFiltersEveryTab() {
		ProductListActivity a = openList();
		ids(a, 0, 10);
		click(a.findViewById(R.id.groupText));
		GroupListActivity groups = (GroupListActivity) started(a, GroupListActivity.class);
		XListView list = (XListView) groups.findViewById(R.id.xListView);
		idleUntil("groups", () -> list.getAdapter().getCount() == 6);
		// Position 4 is the group with id 503. Choosing it filters every tab, not only the one
		// shown.
		list.performItemClick(null, 4, 0);
		back(groups, a);
		assertEquals("特价专区", ((TextView) a.findViewById(R.id.groupText)).getText().toString());
		assertEquals(asList("1013", "1007", "1003"), ids(a, 0, 3));
		assertEquals(asList("1018"), ids(a, 2, 1));
	}

	@Test
	public void groupsAreAddedRenamedAndDeleted() {
		ProductListActivity a = openList();
		click(a.findViewById(R.id.groupText));
		GroupListActivity groups = (GroupListActivity) started(a, GroupListActivity.class);
		XListView list = (XListView) groups.findViewById(R.id.xListView);
		idleUntil("groups", () -> list.getAdapter().getCount() == 6);

		click(groups.findViewById(R.id.btnTopRightTextOption));
		Dialog d = ShadowDialog.getLatestDialog();
		// An empty name and a name that already exists are both refused, and the dialog stays
		// open. A new name adds a seventh entry to the list.
		click(d.findViewById(R.id.confirmBtn));
		assertToast("请输入商品分组名称");
		((EditText) d.findViewById(R.id.groupEdit)).setText("热销推荐");
		click(d.findViewById(R.id.confirmBtn));
		assertToast("分组名称已存在");
		click(groups.findViewById(R.id.btnTopRightTextOption));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.groupEdit)).setText("进口水果");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn));
		assertToast("添加分组成功");
		idleUntil("new group", () -> list.getAdapter().getCount() == 7);

		// Long-clicking position 2 (group 501) offers edit and delete. The edit dialog comes
		// prefilled with the current name.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		pick("编辑");
		d = ShadowDialog.getLatestDialog();
		assertEquals("新品上架", ((EditText) d.findViewById(R.id.groupEdit)).getText().toString());
		((EditText) d.findViewById(R.id.groupEdit)).setText("本周新品");
		click(d.findViewById(R.id.confirmBtn));
		assertToast("编辑分组成功");
		assertEquals("本周新品", Store.str(Store.find("groups", "product_group_id", "501"), "name"));

		// Deleting group 503 also removes its id from products that held it: product 1003 keeps
		// only 502.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 0);
		pick("删除");
		assertToast("删除分组成功");
		assertEquals(null, Store.find("groups", "product_group_id", "503"));
		assertEquals("502", Store.str(Store.find("products", "product_id", "1003"), "group_ids"));
		idleUntil("group gone", () -> list.getAdapter().getCount() == 6);
	}

	/**
	 * Unlike the version in the add tests, this does not wait for the dialog. It is only called
	 * right after a click that shows the list at once.
	 */
	private static void pick(String text) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(text + " not offered");
	}

	@Test
	public void rowPopupOffersWhatTheStateAllowsAndPutsOnShelf() {
		ProductListActivity a = openList();
		ids(a, 0, 10);
		// The options follow the tab's state. The first tab offers edit, off-shelf and promote;
		// the second only edit; the third edit and on-shelf.
		assertEquals(asList("编辑", "下架", "推广"), popup(a, 0));
		ids(a, 1, 2);
		assertEquals(asList("编辑"), popup(a, 1));
		ids(a, 2, 3);
		assertEquals(asList("编辑", "上架"), popup(a, 2));
		popupClick(R.id.sjLayout);
		confirm("确定上架该商品?");
		assertToast("上架成功");
		// Putting 1018 on shelf sets its state to "1". The product then leaves the third tab and,
		// after refreshing, heads the first.
		assertEquals("1", Store.str(Store.find("products", "product_id", "1018"), "state"));
		assertEquals(asList("1017", "1016"), ids(a, 2, 2));
		first(a, 0, "1018");
	}

	@Test
	public void detailShowsTheProductPageSharesAndTakesOffShelf() throws Exception {
		ProductListActivity a = openList();
		ids(a, 0, 10);
		// Position 1 is the first product after the header, which is 1013.
		list(tab(a, 0)).performItemClick(null, 1, 0);
		ProductDetailActivity detail = (ProductDetailActivity) started(a, ProductDetailActivity.class);
		String url = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://api.shop.example:9090/wx/product/queryById.do?type=1&product_id=1013", url);
		// The loaded URL is a real backend page, and its content includes the product's name.
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("小台农芒果 5斤"));
		assertEquals(asList("商品详情", "编辑", "下架", "删除", "分享"), texts(detail.getWindow().getDecorView()));

		click(detail.findViewById(R.id.button6));
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Sharing wraps a send intent in a chooser, and the shared text contains the detail URL.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(url));

		click(detail.findViewById(R.id.button4));
		confirm("确定下架该商品?");
		assertToast("下架成功");
		// Taking the product off shelf sets RESULT_OK, which makes the list refresh once the
		// result is handed back. 1013 then sits fourth in the third tab, after 1018, 1017 and
		// 1016.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		back(detail, a);
		first(a, 0, "1012");
		assertEquals("1013", ids(a, 2, 4).get(3));
	}

	@Test
	public void batchTakesTheSelectedRowsOffShelf() {
		ProductListActivity a = openList();
		ProductBatchActivity batch = openBatch(a);
		XListView list = (XListView) batch.findViewById(R.id.xListView);
		assertEquals(asList("商品批量操作", "全选", "下架", "删除"), texts(batch.getWindow().getDecorView()).subList(0, 4));
		// Select-all ticks the ten loaded rows. Unticking row 1 (product 1013) clears select-all,
		// so nine products go off shelf.
		batch.findViewById(R.id.allCheckBox).performClick();
		list.performItemClick(null, 1, 0);
		assertFalse(((android.widget.CheckBox) batch.findViewById(R.id.allCheckBox)).isChecked());
		click(batch.findViewById(R.id.button4));
		confirm("确定批量下架商品?");
		assertToast("批量下架成功");
		assertEquals("1", Store.str(Store.find("products", "product_id", "1013"), "state"));
		// Three products already had state "2", so 3 + 9 = 12 now hold it, while 1013 stays in
		// state "1".
		assertEquals(9, Store.findAll("products", "state", "2").size() - 3);
		back(batch, a);
		// Only the first page was selected, so the first tab keeps 1013 and the three products
		// from the unloaded page.
		assertEquals(asList("1013", "1003", "1002", "1001"), ids(a, 0, 4));
	}

	@Test
	public void selectAllNoLongerHoldsOnceAnotherPageIsLoaded() {
		ProductBatchActivity batch = openBatch(openList());
		XListView list = (XListView) batch.findViewById(R.id.xListView);
		android.widget.CheckBox all = (android.widget.CheckBox) batch.findViewById(R.id.allCheckBox);
		all.performClick();
		// Loading a second page adds rows that were never selected, so select-all no longer shows
		// as ticked.
		batch.onLoadMore();
		ids(list, 13);
		assertFalse(all.isChecked());
		// The first click selects all thirteen rows and the second clears them, leaving the
		// adapter's selection empty.
		all.performClick();
		all.performClick();
		assertEquals(0, ((ProductBatchAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getSelectPositionList().size());
	}

	@Test
	public void promotionShowsLinkAndQrCodeAndCopiesTheLink() {
		ProductListActivity a = openList();
		ids(a, 0, 10);
		popup(a, 0);
		popupClick(R.id.tgLayout);
		Dialog d = ShadowDialog.getLatestDialog();
		String url = "http://api.shop.example:9090/wx/product/queryById.do?type=1&product_id=1013";
		assertEquals(url, ((TextView) d.findViewById(R.id.productLinkText)).getText().toString());
		ImageView qr = (ImageView) d.findViewById(R.id.ewmImg);
		assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
		// The QR option shows the code image and hides the link area. The link option brings the
		// link back before copying.
		d.findViewById(R.id.ewmCheck).performClick();
		assertEquals(View.VISIBLE, qr.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.productLinkLayout).getVisibility());
		d.findViewById(R.id.productLinkCheck).performClick();
		click(d.findViewById(R.id.copyText));
		assertToast("复制商品链接成功");
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied clip holds exactly the link shown in the dialog.
		assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
