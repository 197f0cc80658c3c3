/*
 * Drives the product add, simplified add, edit and description screens under Robolectric, then
 * reads back what the backend Store saved. Each test logs in, opens the product list and reaches a
 * form through the list's add button or an edit intent. The private helpers stand in for the user:
 * they pick from list dialogs, answer gallery, camera and crop requests with PNG files written on
 * the spot, build specs and fill their rows, then submit and check the toast. The picture flow
 * shares one static path, ChoosePicturesUtils.imagePathString, between the app and these helpers.
 * The crop answer must write its file at that path before the form is submitted, or the upload
 * fails.
 */
package com.telveno.pdmm.activity.product;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.util.ChoosePicturesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** J25-J28: publishing (full and simplified screens), editing and describing a product. */
public class ProductAddTest extends AppTestBase {

	/**
	 * Runs before every test. It marks external storage mounted, because the crop output and
	 * compressed description photos these tests check are placed under
	 * ChoosePicturesUtils.SDCARD_ROOT_PATH.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Logs in with the seeded account and starts the product list from the MainActivity that login
	 * returns.
	 */
	private static ProductListActivity openList() {
		MainActivity main = loginAs("13800000000", "123456");
		return (ProductListActivity) start(new Intent(main, ProductListActivity.class));
	}

	/**
	 * The add button chooses which screen to start, so the caller names the class it expects.
	 * Tests use ProductAddActivity normally and ProductAddActivityLanlan once the company has
	 * isLanLan set.
	 */
	private static Activity openAdd(ProductListActivity list, Class<?> expected) {
		click(list.findViewById(R.id.addImgBtn));
		return started(list, expected);
	}

	/**
	 * Only product_id is filled in the ProductPo passed as the "productPo" extra, so the edit
	 * screen must fetch the rest. A non-empty title is taken as the sign that the load has
	 * finished and the fields are ready.
	 */
	private static Activity openEdit(ProductListActivity list, String productId) {
		ProductPo po = new ProductPo();
		po.product_id = productId;
		Activity edit = start(new Intent(list, ProductEditActivity.class).putExtra("productPo", po));
		idleUntil("product loaded", () -> ((TextView) edit.findViewById(R.id.titleEdit)).length() > 0);
		return edit;
	}


	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * This is the dialog shown most recently, or null before any. The helpers below rely on the
	 * dialog that a click just opened being the latest one.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** picks the item of the list dialog that the screen opens */
	private static void pick(String text) {
		// The list may come from an asynchronous load, such as categories or the product library.
		// So this waits until the latest dialog is showing and holds a listView, which keeps an
		// earlier, plainer dialog from being used.
		idleUntil("list of " + text, () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.listView) != null);
		ListView list = (ListView) dialog().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by toString, so the adapter's item type must print its display
			// text. When two items match, the first one is used.
			if (text.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				// Idling the main looper lets the screen's item handler run before the caller goes
				// on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when the dialog does not offer the text, instead of clicking nothing.
		throw new AssertionError(text + " not offered");
	}

	/**
	 * Takes the activity the screen just started, through the base class's next, and checks that
	 * it is the expected screen.
	 */
	private static Activity started(Activity from, Class<?> expected) {
		Activity a = next(from);
		assertEquals(expected, a.getClass());
		return a;
	}

	/**
	 * Robolectric does not hand a finished activity's result back on its own. So the child's own
	 * intent, result code and result intent are passed to the parent's onActivityResult, and the
	 * looper runs the parent's reaction. The child must already be finishing, which is asserted.
	 */
	private static void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Creates missing parent folders, then writes a 60×40 ARGB PNG, replacing any file already at
	 * the path.
	 */
	private static void png(String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * A new picture from the gallery, or from the camera (whose capture intent, holding a file Uri,
	 * cannot leave the app under this test setup: the photo is left where the app asked for it),
	 * then the crop intent answered with the cropped file.
	 */
	private static void photo(Activity a, boolean camera) throws IOException {
		// No capture activity runs in this setup. So the photo is written at the path the app
		// reads from the static field, and the result is delivered straight away with request code
		// 900, RESULT_OK and no data.
		if (camera) {
			ChoosePicturesUtils.imagePathString = new File(a.getCacheDir(), "camera.png").getPath();
			png(ChoosePicturesUtils.imagePathString);
			shadowOf(a).callOnActivityResult(900, Activity.RESULT_OK, null);
		} else {
			album(a, new File(a.getCacheDir(), "gallery.png"));
		}
		// Both branches must end with the app starting a crop intent, which is checked by its
		// action.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The app reads its crop target from imagePathString, so the cropped file is written there
		// before the crop result arrives. Later submits upload this file.
		png(ChoosePicturesUtils.imagePathString);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** a picture at that path, picked from the gallery */
	private static void album(Activity a, File picked) throws IOException {
		// Opens the picture dialog from the add button, then chooses the album entry. The gallery
		// request the app starts is answered with a file Uri of a PNG written at the given path.
		click(a.findViewById(R.id.addImgBtn));
		click(dialog().findViewById(R.id.chooseAlbumText));
		Intent pick = shadowOf(a).getNextStartedActivity();
		png(picked.getPath());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	/**
	 * Adds a new spec through its dialog, giving the spec name and its first value in one go.
	 */
	private static void spec(Activity a, String name, String value) {
		click(a.findViewById(R.id.addSpecText));
		((EditText) dialog().findViewById(R.id.specNameEdit)).setText(name);
		((EditText) dialog().findViewById(R.id.specValEdit)).setText(value);
		click(dialog().findViewById(R.id.confirmBtn));
	}

	/**
	 * Spec views sit in containerLayout in the order they were added, so index 0 is the first
	 * spec. The new value is entered through that spec's add-value dialog.
	 */
	private static void value(Activity a, int spec, String value) {
		click(((ViewGroup) a.findViewById(R.id.containerLayout)).getChildAt(spec).findViewById(R.id.addSpecValLayout));
		((EditText) dialog().findViewById(R.id.specValEdit)).setText(value);
		click(dialog().findViewById(R.id.confirmBtn));
	}

	/**
	 * Each combined row shows its values joined by '#', with the first spec's value first; these
	 * are the texts returned.
	 */
	private static List<String> rows(Activity a) {
		ViewGroup items = (ViewGroup) a.findViewById(R.id.specItemLayout);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++) {
			names.add(((TextView) items.getChildAt(i).findViewById(R.id.specItemNameText)).getText().toString());
		}
		return names;
	}

	/**
	 * Price and stock are typed into row i of specItemLayout. Rows are counted from 0, in the
	 * order rows returns them.
	 */
	private static void row(Activity a, int i, String price, String stock) {
		View row = ((ViewGroup) a.findViewById(R.id.specItemLayout)).getChildAt(i);
		((EditText) row.findViewById(R.id.specItemPriceEdit)).setText(price);
		((EditText) row.findViewById(R.id.specItemStoreNumEdit)).setText(stock);
	}

	/**
	 * The top-right option is the submit button on the add and edit screens. The screen's answer
	 * is checked through its toast.
	 */
	private static void submit(Activity a, String toast) {
		click(a.findViewById(R.id.btnTopRightTextOption));
		assertToast(toast);
	}

	/**
	 * Returns the saved product record, or null when no product has that id. Tests use null to
	 * show that nothing was saved.
	 */
	private static JsonObject product(String id) {
		return Store.find("products", "product_id", id);
	}

	/**
	 * The backend keeps these list fields as JSON text, so the text is parsed into an array before
	 * it is counted or indexed.
	 */
	private static JsonArray json(JsonObject product, String field) {
		return JsonParser.parseString(Store.str(product, field)).getAsJsonArray();
	}

	/**
	 * Asks the backend for a resource path and returns the HTTP code. A 200 shows that an uploaded
	 * file is served from the stored path.
	 */
	private static int status(String path) throws IOException {
		return ((HttpURLConnection) new URL("http://api.shop.example:9090/resource" + path).openConnection()).getResponseCode();
	}

	@Test
	public void publishesPhotosSpecRowsAndGroupsThenListsTheProduct() throws IOException {
		// Spec rows multiply: colour has two values and size has one, so 2×1 gives two rows. The
		// product's price is the lower row price, 9.9, and its stock is the row sum, 10 + 5 = 15.
		ProductListActivity list = openList();
		Activity add = openAdd(list, ProductAddActivity.class);
		click(add.findViewById(R.id.categoryText));
		pick("水果生鲜");
		photo(add, true);
		photo(add, false);
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.selectedImageLayout)).getChildCount());
		set(add, R.id.titleEdit, "巨峰葡萄");
		spec(add, "颜色", "紫");
		value(add, 0, "绿");
		spec(add, "规格", "1斤");
		assertEquals(asList("紫#1斤", "绿#1斤"), rows(add));
		row(add, 0, "12.5", "10");
		row(add, 1, "9.9", "5");
		set(add, R.id.yfEdit, "0");

		click(add.findViewById(R.id.groupText));
		Activity groups = started(add, ProductToGroupActivity.class);
		ListView g = (ListView) groups.findViewById(R.id.xListView);
		// Waits for the group screen's list to load before clicking its items.
		idleUntil("groups", () -> g.getAdapter().getCount() == 5);
		// Positions 1 and 3 tick the groups with ids 501 and 503. The form then shows each group
		// name followed by four spaces, and the product saves the ids joined by a comma.
		g.performItemClick(null, 1, 0);
		g.performItemClick(null, 3, 0);
		click(groups.findViewById(R.id.btnTopRightTextOption));
		back(groups, add);
		assertEquals("新品上架    特价专区    ", ((TextView) add.findViewById(R.id.groupText)).getText().toString());

		submit(add, "商品发布成功");
		// 1023 is the id the backend gives the first product created in each of these tests.
		JsonObject p = product("1023");
		assertEquals("巨峰葡萄", Store.str(p, "name"));
		assertEquals("9.9", Store.str(p, "price"));
		assertEquals("15", Store.str(p, "store"));
		assertEquals("501,503", Store.str(p, "group_ids"));
		assertEquals(2, json(p, "singleProducts").size());
		JsonArray imgs = json(p, "productImgs");
		assertEquals(2, imgs.size());
		// The stored path of the second image must be served, which shows that the upload
		// completed.
		assertEquals(200, status(Store.str(imgs.get(1).getAsJsonObject(), "img_path")));

		back(add, list);
		ListView rows = tabList(list, 0);
		// The count must exceed the two wrapper rows, and the new product must head tab 0 after
		// the list refreshes.
		idleUntil("new product listed", () -> rows.getAdapter().getCount() > 2
				&& "1023".equals(((ProductPo) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getItem(0)).product_id));
	}

	@Test
	public void atMostFivePhotosAndPreviewDeletesThem() throws IOException {
		Activity add = openAdd(openList(), ProductAddActivity.class);
		ViewGroup strip = (ViewGroup) add.findViewById(R.id.selectedImageLayout);
		// Six gallery picks are made: the sixth is refused with a toast and the strip keeps five
		// thumbnails.
		for (int i = 0; i < 6; i++) {
			photo(add, false);
		}
		assertToast("最多添加5张商品图片");
		assertEquals(5, strip.getChildCount());
		// Clicking the second thumbnail opens the preview with every path in the "photos" extra.
		// Moving the pager to item 1 makes the delete act on that same photo.
		click(strip.getChildAt(1));
		Activity preview = next(add);
		String second = preview.getIntent().getStringArrayListExtra("photos").get(1);
		((android.support.v4.view.ViewPager) preview.findViewById(R.id.viewPager)).setCurrentItem(1);
		click(preview.findViewById(R.id.deleteBtn));
		click(preview.findViewById(R.id.confirmBtn));
		// The preview returns the deleted paths in "delPhotosList", and the add screen drops those
		// thumbnails when the result arrives, leaving four.
		assertEquals(asList(second), shadowOf(preview).getResultIntent().getStringArrayListExtra("delPhotosList"));
		back(preview, add);
		assertEquals(4, strip.getChildCount());
	}

	@Test
	public void specRowsCombineUpToTwoSpecsOfThreeValues() {
		Activity add = openAdd(openList(), ProductAddActivity.class);
		spec(add, "颜色", "紫");
		value(add, 0, "绿");
		value(add, 0, "白");
		// A fourth value for the first spec is refused, because each spec holds at most three
		// values.
		click(((ViewGroup) add.findViewById(R.id.containerLayout)).getChildAt(0).findViewById(R.id.addSpecValLayout));
		assertToast("最多添加三个属性值");
		// '#' is refused inside a value, because '#' joins the values in row names. Cancel closes
		// the dialog that is still open.
		spec(add, "尺码", "大#");
		assertToast("规格属性不能含有#特殊字符");
		click(dialog().findViewById(R.id.cancelBtn));
		spec(add, "尺码", "大");
		value(add, 1, "小");
		// Three colours times two sizes gives six rows. The first spec's value changes slowest,
		// and the default price and stock block is hidden while specs exist.
		assertEquals(asList("紫#大", "紫#小", "绿#大", "绿#小", "白#大", "白#小"), rows(add));
		assertEquals(View.GONE, add.findViewById(R.id.defaultSpecificationLayout).getVisibility());
		click(add.findViewById(R.id.addSpecText));
		assertToast("最多添加两个规格");

		// Clicking a spec's name removes it, as the rows show: only the remaining spec's values
		// are left. That spec then moves to index 0, so a second click there removes it too and
		// brings the default block back.
		click(((ViewGroup) add.findViewById(R.id.containerLayout)).getChildAt(0).findViewById(R.id.nameText));
		assertEquals(asList("大", "小"), rows(add));
		click(((ViewGroup) add.findViewById(R.id.containerLayout)).getChildAt(0).findViewById(R.id.nameText));
		assertEquals(View.VISIBLE, add.findViewById(R.id.defaultSpecificationLayout).getVisibility());
		assertEquals(0, rows(add).size());
	}

	@Test
	public void formRefusesMissingOrMalformedValuesAndFailedUploads() throws IOException {
		Activity add = openAdd(openList(), ProductAddActivity.class);
		// The checks run in a fixed order: category, then images, title, price, stock, freight and
		// finally spec rows. Each submit reports only the first failing one.
		submit(add, "请选择类目");
		click(add.findViewById(R.id.categoryText));
		pick("水果生鲜");
		submit(add, "请添加商品图片");
		photo(add, false);
		submit(add, "请输入商品标题");
		set(add, R.id.titleEdit, "苹果");
		// An empty price gets the "missing" toast. Three decimals, a leading zero and a negative
		// sign each get the "invalid" toast.
		for (String price : asList("", "12.345", "012", "-1")) {
			set(add, R.id.priceEdit, price);
			submit(add, price.isEmpty() ? "请输入商品价格" : "商品价格不合法");
		}
		set(add, R.id.priceEdit, "0.5");
		set(add, R.id.storeNumEdit, "0");
		submit(add, "商品库存量不合法,必须大于0");
		set(add, R.id.storeNumEdit, "3");
		set(add, R.id.yfEdit, "5.");
		submit(add, "运费不合法");
		set(add, R.id.yfEdit, "5");
		// Once a spec exists, each row is checked on its own. A price without stock is refused,
		// naming the spec value, and a row with neither is refused until at least one row is
		// filled in.
		spec(add, "颜色", "红");
		row(add, 0, "8", "");
		submit(add, "请输入商品【红】库存量");
		row(add, 0, "", "");
		submit(add, "至少填写一个商品规格信息");
		row(add, 0, "8", "2");
		// Deleting the cropped file at the shared path makes the image upload fail. The product is
		// then not saved and the form stays open for another try.
		assertTrue(new File(ChoosePicturesUtils.imagePathString).delete());
		submit(add, "商品图片上传失败，请重新上传");
		assertEquals(null, product("1023"));
		assertFalse(add.isFinishing());
	}

	@Test
	public void libraryModeTakesTheCatalogueProductAndItsImages() {
		Activity add = openAdd(openList(), ProductAddActivity.class);
		click(add.findViewById(R.id.categoryText));
		pick("服装鞋帽");
		// The library checkbox is refused, and left unticked, when the chosen category has no
		// library products configured.
		add.findViewById(R.id.productSpecCheckBox).performClick();
		assertToast("该类目下未配置产品库信息");
		assertFalse(((android.widget.CheckBox) add.findViewById(R.id.productSpecCheckBox)).isChecked());

		click(add.findViewById(R.id.categoryText));
		pick("酒水饮料");
		add.findViewById(R.id.productSpecCheckBox).performClick();
		// Picking a library product hides the add-image button and uses that product's single
		// image. The saved product takes the library entry's spec_id and image path, and its price
		// is stored as "42.0".
		pick("蒙牛酒水饮料纯牛奶250ml*16盒");
		assertEquals(View.GONE, add.findViewById(R.id.addImgBtn).getVisibility());
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.selectedImageLayout)).getChildCount());
		set(add, R.id.titleEdit, "蒙牛纯牛奶 整箱");
		set(add, R.id.priceEdit, "42");
		set(add, R.id.storeNumEdit, "20");
		set(add, R.id.yfEdit, "0");
		submit(add, "商品发布成功");
		JsonObject p = product("1023");
		assertEquals("605", Store.str(p, "spec_id"));
		assertEquals("/images/lib/l605.png", Store.str(p, "img_path"));
		assertEquals("42.0", Store.str(p, "price"));
	}

	@Test
	public void libraryListFollowsTheCategoryAndAPickedProductIsNeeded() throws IOException {
		Activity add = openAdd(openList(), ProductAddActivity.class);
		click(add.findViewById(R.id.categoryText));
		pick("酒水饮料");
		photo(add, false);
		set(add, R.id.titleEdit, "纯牛奶");
		set(add, R.id.priceEdit, "42");
		set(add, R.id.storeNumEdit, "20");
		// finishing before the library list is in
		synchronized (BackendServer.class) {
			// While the lock is held, the submit happens before the library list has arrived. So
			// no library product is chosen yet and the form refuses to publish.
			add.findViewById(R.id.productSpecCheckBox).performClick();
			submit(add, "请选择商品库规格");
		}
		// After the lock is released, the pending library list appears and is answered.
		pick("蒙牛酒水饮料纯牛奶250ml*16盒");
		// Choosing the same other category twice and reopening the library offers that category's
		// product, so the library list follows the current category.
		click(add.findViewById(R.id.categoryText));
		pick("粮油副食");
		click(add.findViewById(R.id.categoryText));
		pick("粮油副食");
		add.findViewById(R.id.productSpecCheckBox).performClick();
		pick("金龙鱼粮油副食黄金比例调和油5L");
	}

	@Test
	public void croppedAlbumPictureWithoutExtensionGoesToTheCropFolder() throws IOException {
		Activity add = openAdd(openList(), ProductAddActivity.class);
		// The gallery file sits in a folder whose name has a dot, and the file itself has no
		// extension. Even so, the crop output goes into the crop folder under the storage root,
		// with a name ending in "_crop.jpg".
		album(add, new File(add.getCacheDir(), "my.photos/IMG_1"));
		File output = new File(((Uri) shadowOf(add).getNextStartedActivity().getParcelableExtra("output")).getPath());
		assertEquals(new File(ChoosePicturesUtils.SDCARD_ROOT_PATH, ChoosePicturesUtils.SAVE_PATH_CROP_SDCARD), output.getParentFile());
		assertTrue(output.getName().endsWith("_crop.jpg"));
	}

	@Test
	public void lanlanProductListFollowsTheCategoryAndItsImagesAreTakenOnce() {
		// Setting isLanLan on the logged-in company makes the add button open the simplified
		// screen.
		Store.find("companies", "company_id", "201").addProperty("isLanLan", true);
		Activity add = openAdd(openList(), ProductAddActivityLanlan.class);
		click(add.findViewById(R.id.categoryText));
		pick("水果生鲜");
		// Picking the same product twice still leaves one image, so the images of a re-picked
		// product are not added again.
		for (int i = 0; i < 2; i++) {
			click(add.findViewById(R.id.productText));
			pick("佳沛水果生鲜新西兰阳光金果12个装");
		}
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.selectedImageLayout)).getChildCount());
		// After the category changes, the product list offers the new category's product.
		click(add.findViewById(R.id.categoryText));
		pick("酒水饮料");
		click(add.findViewById(R.id.productText));
		pick("蒙牛酒水饮料纯牛奶250ml*16盒");
	}

	@Test
	public void lanlanCompanyPublishesThroughTheSimplifiedScreen() {
		Store.find("companies", "company_id", "201").addProperty("isLanLan", true);
		Activity add = openAdd(openList(), ProductAddActivityLanlan.class);
		click(add.findViewById(R.id.categoryText));
		pick("水果生鲜");
		click(add.findViewById(R.id.productText));
		pick("佳沛水果生鲜新西兰阳光金果12个装");
		// Once a product is picked, the image area shows the product's images. The saved product
		// later takes its first image path from the library entry.
		assertEquals(View.VISIBLE, add.findViewById(R.id.productImgsLayout).getVisibility());
		set(add, R.id.titleEdit, "佳沛金果");
		set(add, R.id.priceEdit, "88");
		set(add, R.id.storeNumEdit, "6");
		set(add, R.id.yfEdit, "0");

		// The description screen returns its text through its result, and back delivers it before
		// the submit. The saved description carries that text as picDesc.
		click(add.findViewById(R.id.addDescImgBtn));
		Activity desc = started(add, ProductDescActivity.class);
		((EditText) desc.findViewById(R.id.descEdit)).setText("酸甜适口");
		click(desc.findViewById(R.id.submitBtn));
		back(desc, add);

		submit(add, "商品发布成功");
		JsonObject p = product("1023");
		assertEquals("/images/lib/l601.png", Store.str(json(p, "productImgs").get(0).getAsJsonObject(), "img_path"));
		assertEquals("酸甜适口", Store.str(json(p, "description").get(0).getAsJsonObject(), "picDesc"));
	}

	@Test
	public void editingACatalogueProductSavesCategoryPriceAndStockOnce() {
		Activity edit = openEdit(openList(), "1005");
		// The edit screen shows the stored category by name. After a new one is picked, the record
		// holds that category's id.
		assertEquals("酒水饮料", ((TextView) edit.findViewById(R.id.categoryText)).getText().toString());
		click(edit.findViewById(R.id.categoryText));
		pick("粮油副食");
		set(edit, R.id.priceEdit, "33.5");
		set(edit, R.id.storeNumEdit, "70");
		submit(edit, "商品编辑成功");
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		JsonObject p = product("1005");
		assertEquals("2", Store.str(p, "category_id"));
		assertEquals("33.5", Store.str(p, "price"));
		assertEquals("70", Store.str(p, "store"));
		// After the save the product still has one image, so editing does not add a copy of the
		// existing image.
		assertEquals(1, json(p, "productImgs").size());
	}

	@Test
	public void editingGroupsSavesExactlyTheTickedOnes() {
		Activity edit = openEdit(openList(), "1003");
		click(edit.findViewById(R.id.groupText));
		Activity groups = started(edit, ProductToGroupActivity.class);
		ListView g = (ListView) groups.findViewById(R.id.xListView);
		idleUntil("groups", () -> g.getAdapter().getCount() == 5);
		// Product 1003 is already in groups 502 and 503. Clicking positions 1 and 3 ticks 501 and
		// unticks 503, so "502,501" is saved: the kept group comes first, then the newly ticked
		// one.
		g.performItemClick(null, 1, 0);
		g.performItemClick(null, 3, 0);
		click(groups.findViewById(R.id.btnTopRightTextOption));
		back(groups, edit);
		assertEquals("热销推荐    新品上架    ", ((TextView) edit.findViewById(R.id.groupText)).getText().toString());
		submit(edit, "商品编辑成功");
		assertEquals("502,501", Store.str(product("1003"), "group_ids"));
	}

	@Test
	public void editRefusedByServerClosesLoadingAndAllowsRetry() {
		Activity edit = openEdit(openList(), "1004");
		// The stored 2×2 specs come back as four rows, with the first spec's value changing
		// slowest.
		assertEquals(asList("1斤装#特级", "1斤装#一级", "2斤装#特级", "2斤装#一级"), rows(edit));
		row(edit, 1, "30", "12");
		// While the backend holds the product in state "3", the save is refused with a toast and
		// the loading dialog closes. State "1" lets the same form submit again.
		product("1004").addProperty("state", "3");
		submit(edit, "商品不存在");
		assertFalse(dialog().isShowing());
		product("1004").addProperty("state", "1");
		submit(edit, "商品编辑成功");
		assertEquals("30.0", Store.str(product("1004"), "price"));
		// The second row keeps its existing single_product_id after the save, so rows are updated
		// in place rather than created again.
		assertEquals("110402", Store.str(json(product("1004"), "singleProducts").get(1).getAsJsonObject(), "single_product_id"));
	}

	@Test
	public void descriptionWithCompressedPhotoIsUploadedAndSaved() throws IOException {
		Activity edit = openEdit(openList(), "1002");
		click(edit.findViewById(R.id.addDescImgBtn));
		Activity desc = started(edit, ProductDescActivity.class);
		((EditText) desc.findViewById(R.id.descEdit)).setText("海南直供");
		View img = desc.findViewById(R.id.descImg);
		// The description image opens its own picture dialog. The album answer is handled on the
		// description screen, not on the edit screen.
		click(img);
		click(dialog().findViewById(R.id.chooseAlbumText));
		File picked = new File(desc.getCacheDir(), "desc.png");
		png(picked.getPath());
		shadowOf(desc).receiveResult(shadowOf(desc).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Compression runs asynchronously. The image's tag holds the compressed file's path once
		// it is done, and that path lies under the storage root.
		idleUntil("compressed photo", () -> img.getTag() != null);
		assertTrue(((String) img.getTag()).startsWith(ChoosePicturesUtils.SDCARD_ROOT_PATH));
		assertEquals(View.VISIBLE, desc.findViewById(R.id.deleteDescImg).getVisibility());
		click(desc.findViewById(R.id.submitBtn));
		// The submit uploads first, so the test waits for the screen to finish before handing its
		// result back.
		idleUntil("description returned", desc::isFinishing);
		back(desc, edit);
		assertEquals("已描述", ((TextView) edit.findViewById(R.id.descText)).getText().toString());

		submit(edit, "商品编辑成功");
		JsonObject d = json(product("1002"), "description").get(0).getAsJsonObject();
		assertEquals("海南直供", Store.str(d, "picDesc"));
		// The saved description keeps the text and the uploaded file name, and the backend serves
		// that file.
		assertEquals(200, status(Store.str(d, "picServerFileName")));
	}
}
