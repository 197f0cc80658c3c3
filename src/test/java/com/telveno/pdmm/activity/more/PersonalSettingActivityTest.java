/*
 * Tests the profile screen and holds pickPicture, which other tests use to get through the
 * camera-or-gallery dialog and the crop step. The first test changes the avatar, nickname and
 * gender, saves, and checks both the backend record and the hub after it resumes. The second test
 * walks the length limits one field at a time. It shows that each refusal leaves the record
 * untouched until a valid save goes through.
 */
package com.telveno.pdmm.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import backend.Store;

public class PersonalSettingActivityTest extends AppTestBase {

	@Test
	public void avatarAndProfileAreSavedAndShownOnTheHub() throws IOException {
		MainActivity main = loginAs("13800000000", "123456");
		// The hub is built with a controller rather than start() so it can be paused and resumed
		// later, which is how it picks up the saved profile.
		ActivityController<MoreActivity> hub = Robolectric.buildActivity(MoreActivity.class, new Intent(main, MoreActivity.class)).setup();
		click(hub.get().findViewById(R.id.personalSettingLayout));
		PersonalSettingActivity ps = (PersonalSettingActivity) next(hub.get());
		assertEquals("李老板", edit(ps, R.id.nickNameEdit).getText().toString());
		assertEquals("男", ((TextView) ps.findViewById(R.id.genderText)).getText().toString());

		pickPicture(ps, ps.findViewById(R.id.personalImg), true);
		assertToast("个人头像上传成功");
		edit(ps, R.id.nickNameEdit).setText("小李");
		click(ps.findViewById(R.id.genderText));
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		click(ps.findViewById(R.id.submitBtn));
		assertToast("个人信息修改成功");
		assertTrue(ps.isFinishing());

		// The uploaded avatar gets a generated name under /images/product/, so the test reads the
		// path back from the store instead of predicting it.
		final String avatar = Store.str(Store.find("users", "usersId", "101").getAsJsonObject("userDetail"), "head_portrait");
		assertTrue(avatar, avatar.matches("/images/product/\\w+\\.jpg"));
		assertEquals("2", Store.str(Store.find("users", "usersId", "101").getAsJsonObject("userDetail"), "sex"));
		// Pausing and resuming makes the hub show the saved nickname. The new avatar then loads
		// asynchronously, hence the poll.
		hub.pause().resume();
		assertEquals("小李", ((TextView) hub.get().findViewById(R.id.nickNameText)).getText().toString());
		final ImageView hubAvatar = (ImageView) hub.get().findViewById(R.id.personalImg);
		idleUntil("the new avatar", new Condition() {
			public boolean holds() {
				return MoreActivityTest.shows(hubAvatar, avatar);
			}
		});
	}

	@Test
	public void fieldLimitsAreCheckedBeforeSaving() {
		MainActivity main = loginAs("13800000000", "123456");
		Activity more = start(new Intent(main, MoreActivity.class));
		click(more.findViewById(R.id.personalSettingLayout));
		PersonalSettingActivity ps = (PersonalSettingActivity) next(more);

		// Eleven characters fail and ten pass below, so the nickname limit is ten. Only the
		// toast's prefix is checked.
		edit(ps, R.id.nickNameEdit).setText("一二三四五六七八九十壹");
		click(ps.findViewById(R.id.submitBtn));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("昵称长度不能超过"));
		edit(ps, R.id.nickNameEdit).setText("一二三四五六七八九十");
		// Twenty-one digits fail and twenty pass, matching the limit of 20 in the message.
		edit(ps, R.id.qqEdit).setText("123456789012345678901");
		click(ps.findViewById(R.id.submitBtn));
		assertEquals("QQ号码长度不能超过20个字", ShadowToast.getTextOfLatestToast());
		edit(ps, R.id.qqEdit).setText("12345678901234567890");
		// A char array of 101 zero characters, each replaced by one character, builds a
		// 101-character signature, one over the limit of 100.
		edit(ps, R.id.signEdit).setText(new String(new char[101]).replace('\0', '好'));
		click(ps.findViewById(R.id.submitBtn));
		assertEquals("个人签名长度不能超过100个字", ShadowToast.getTextOfLatestToast());
		// The refusals keep the screen open and the stored nickname unchanged.
		assertFalse(ps.isFinishing());
		assertEquals("李老板", Store.str(Store.find("users", "usersId", "101").getAsJsonObject("userDetail"), "nick_name"));

		// Exactly 100 characters are accepted, so the limit is inclusive, and the ten-character
		// nickname set earlier is saved along with it.
		edit(ps, R.id.signEdit).setText(new String(new char[100]).replace('\0', '好'));
		click(ps.findViewById(R.id.submitBtn));
		assertToast("个人信息修改成功");
		assertEquals("一二三四五六七八九十", Store.str(Store.find("users", "usersId", "101").getAsJsonObject("userDetail"), "nick_name"));
	}

	/**
	 * Taps opener, chooses camera or gallery in the photo dialog and answers the device's intents:
	 * the picture, then the crop, with files made here.
	 */
	static Intent pickPicture(Activity a, View opener, boolean camera) throws IOException {
		// Storage is reported as mounted before the tap, so the flow runs as it would on a device
		// with external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(opener);
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.cameraText : R.id.chooseAlbumText).performClick();
		Intent device = shadowOf(a).getNextStartedActivity();
		// For the camera, the app names the target file in EXTRA_OUTPUT and the test writes the
		// picture there. For the gallery, the test makes its own file in the cache folder and
		// returns its URI as the result data.
		File picture = camera ? new File(((Uri) device.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(a.getCacheDir(), "gallery.jpg");
		write(picture);
		// The camera result carries no data, because the picture already sits at the path the app
		// chose.
		shadowOf(a).receiveResult(device, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		// Receiving the picture must start a crop intent. Its "output" extra names where the app
		// expects the cropped image, and that file is written before the crop result is delivered.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		write(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// The crop intent is returned so that callers can check its extras, such as the aspect
		// ratio.
		return crop;
	}

	private static void write(File file) throws IOException {
		file.getParentFile().mkdirs();
		// Any readable image will do, so this writes an 8 by 8 RGB image in PNG format. mkdirs
		// creates parent folders that don't exist yet.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

}
