/*
 * Tests the store-information screens. openStoreInfo walks from the hub to StoreInfo2Activity and
 * waits until the store has loaded, and text() reads a view's text. answer() waits for a child
 * screen to finish, then feeds its result code and intent back to the parent. This is how the
 * address and map pickers return values here and in SelectLocationMapActivityTest. The tests edit
 * and save the whole form, decode the store's QR code and step through each form check. On
 * StoreInfoActivity, they retry a save after the backend refuses a missing category.
 */
package com.telveno.pdmm.activity.more;

import static com.telveno.pdmm.activity.more.PersonalSettingActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.gson.JsonObject;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.activity.user.AddressActivity;
import com.telveno.pdmm.application.MainApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

public class StoreInfo2ActivityTest extends AppTestBase {

	@Test
	public void storeIsLoadedEditedAndSaved() throws Exception {
		final StoreInfo2Activity info = openStoreInfo();
		assertEquals("杭州鲜丰果业有限公司", text(info, R.id.companyNameText));
		assertEquals("浙江省杭州市西湖区", text(info, R.id.companyAddressText));
		assertEquals("水果生鲜", text(info, R.id.categoryText));
		edit(info, R.id.nameEdit).setText("王五");
		edit(info, R.id.contactPhoneEdit).setText("13900000009");
		edit(info, R.id.descriptionEdit).setText("新简介");

		click(info.findViewById(R.id.categoryText));
		// Position 2 in the category dialog is the third category, and its id 3 appears in the
		// saved record below.
		dialogList("the categories").performItemClick(null, 2, 2);
		assertEquals("酒水饮料", text(info, R.id.categoryText));

		click(info.findViewById(R.id.companyAddressText));
		final AddressActivity address = (AddressActivity) next(info);
		final ListView counties = (ListView) address.findViewById(R.id.xListView);
		// The county list loads asynchronously, and waiting for more than three entries makes sure
		// position 2 hits a loaded county.
		idleUntil("the counties", new Condition() {
			public boolean holds() {
				return counties.getAdapter().getCount() > 3;
			}
		});
		counties.performItemClick(null, 2, 2);
		// answer() returns the picked area from the address screen, and the address text then
		// shows the new county.
		answer(info, address);
		assertEquals("浙江省杭州市拱墅区", text(info, R.id.companyAddressText));

		click(info.findViewById(R.id.storeLocationText));
		Activity map = next(info);
		click(map.findViewById(R.id.btnTopRightTextOption));
		answer(info, map);
		// Confirming the map without moving it returns the store's saved position, shown latitude
		// first with six decimals.
		assertEquals("30.281134, 120.135821", text(info, R.id.storeLocationText));

		PersonalSettingActivityTest.pickPicture(info, info.findViewById(R.id.storeLogoImg), false);
		assertToast("店铺头像上传成功");
		click(info.findViewById(R.id.submitBtn));
		assertToast("店铺信息修改成功");
		assertTrue(info.isFinishing());
		JsonObject store = Store.find("stores", "store_id", "301");
		// One joined string checks eight fields at once. store_lb holds longitude first, while
		// store_address gets the latitude-first text shown on screen. store_img keeps the cover
		// path because only the logo was picked.
		assertEquals("王五 13900000009 3 8110102 120.135821,30.281134 30.281134, 120.135821 新简介 /images/store/cover301.png",
				String.join(" ", Store.str(store, "contact_name"), Store.str(store, "contact_phone"), Store.str(store, "category_id"),
						Store.str(store, "area_id"), Store.str(store, "store_lb"), Store.str(store, "store_address"),
						Store.str(store, "store_desc"), Store.str(store, "store_img")));
		// The logo path is generated on upload, so only its /images/product/ prefix is fixed.
		assertTrue(Store.str(store, "store_logo").startsWith("/images/product/"));
		// Saving also updates the app's in-memory default store, which must carry the new category
		// name.
		assertEquals("酒水饮料", MainApplication.getInstance().getMallUserData().defaultMallStore.category_name);
	}

	@Test
	public void storeQrCodeOpensTheStorePage() throws Exception {
		StoreInfo2Activity info = openStoreInfo();
		click(info.findViewById(R.id.storeEwmImg));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog's ImageView holds the QR code as a bitmap. Its pixels go through ZXing's
		// luminance source and hybrid binarizer so that QRCodeReader can decode the text.
		Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.storeEwmImg)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The code must point to the store detail page under the app's root URL, with store_id
		// 301.
		assertEquals(MainApplication.getInstance().getRoot_url() + "/wx/store/queryDetail.do?store_id=301", url);
	}

	@Test
	public void formIsCheckedBeforeSaving() {
		StoreInfo2Activity info = openStoreInfo();
		// Each row holds a name, phone, description and expected toast. Each row breaks one rule:
		// empty name, eleven-character name, empty phone, ten-digit phone, or 101-character
		// description.
		String[][] cases = {{"", "13900000009", "", "请填写您的真实姓名"}, {"一二三四五六七八九十壹", "13900000009", "", "姓名长度不能超过10个字"},
				{"王五", "", "", "请填写您的联系电话(手机号)"}, {"王五", "1390000000", "", "您的联系电话(手机号)不合法"},
				{"王五", "13900000009", new String(new char[101]).replace('\0', '好'), "简介长度不能超过100个字"}};
		for (String[] c : cases) {
			edit(info, R.id.nameEdit).setText(c[0]);
			edit(info, R.id.contactPhoneEdit).setText(c[1]);
			edit(info, R.id.descriptionEdit).setText(c[2]);
			click(info.findViewById(R.id.submitBtn));
			assertToast(c[3]);
		}
		// None of the refusals closes the screen or changes the stored contact name.
		assertFalse(info.isFinishing());
		assertEquals("李明", Store.str(Store.find("stores", "store_id", "301"), "contact_name"));
	}

	@Test
	public void storeInfoScreenOpensTheMapAndSavesAgainAfterARefusal() {
		MainActivity main = loginAs("13800000000", "123456");
		StoreInfoActivity info = (StoreInfoActivity) start(new Intent(main, StoreInfoActivity.class));
		idleUntil("the store", () -> text(info, R.id.storeNameText).equals("鲜丰水果(文三路店)"));
		click(info.findViewById(R.id.storeLocationText));
		// StoreInfoActivity opens the same map picker, but the test only checks which screen
		// starts and does not answer it.
		assertEquals(SelectLocationMapActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		edit(info, R.id.nameEdit).setText("王五");
		// Taking the store's category out of the backend list makes the save fail with the
		// missing-category toast. The category is put back afterwards.
		JsonObject category = Store.find("categories", "category_id", Store.str(Store.find("stores", "store_id", "301"), "category_id"));
		Store.list("categories").remove(category);
		click(info.findViewById(R.id.submitBtn));
		assertToast("主营类目不存在");
		Store.list("categories").add(category);
		// A second tap after the refusal must save, so a failed save leaves the screen able to
		// submit again.
		click(info.findViewById(R.id.submitBtn));
		assertToast("店铺信息修改成功");
		assertEquals("王五", Store.str(Store.find("stores", "store_id", "301"), "contact_name"));
	}

	/** More -> store settings -> store info, as the app gets there, with the store loaded */
	static StoreInfo2Activity openStoreInfo() {
		MainActivity main = loginAs("13800000000", "123456");
		Activity more = start(new Intent(main, MoreActivity.class));
		click(more.findViewById(R.id.storeSettingLayout));
		Activity storeSetting = next(more);
		click(storeSetting.findViewById(R.id.storeInfoLayout));
		final StoreInfo2Activity info = (StoreInfo2Activity) next(storeSetting);
		// Waiting on the store name shows the asynchronous load has filled the form before any
		// test reads or edits it.
		idleUntil("the store", new Condition() {
			public boolean holds() {
				return text(info, R.id.storeNameText).equals("鲜丰水果(文三路店)");
			}
		});
		return info;
	}

	/** hands the finished child's result back to the screen that started it */
	static void answer(Activity parent, final Activity child) {
		// The child finishes on its own after the click that confirmed or left it, and the poll
		// gives that work time to run before the result is read.
		idleUntil(child.getClass().getSimpleName() + " finishing", new Condition() {
			public boolean holds() {
				return child.isFinishing();
			}
		});
		// receiveResult matches the child's starting intent to the parent's pending request, then
		// delivers the child's result code and data, as happens when a real screen returns.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}
}
