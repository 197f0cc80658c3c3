/*
 * Logs in, opens the More hub and checks that it shows the account, the nickname and the avatar,
 * then taps each entry row and checks which screen it starts. shows() is shared with other tests.
 * It compares the bitmap in an ImageView with the one the image loader cached for a path, so a
 * test can wait until an asynchronous load has landed.
 */
package com.telveno.pdmm.activity.more;

import static com.telveno.pdmm.activity.more.PersonalSettingActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.activity.user.SelectStoreActivity;
import com.telveno.pdmm.util.SystemUtil;

import org.junit.Test;

import java.util.List;

public class MoreActivityTest extends AppTestBase {

	@Test
	public void hubShowsTheAccountAndOpensEachScreen() {
		MainActivity main = loginAs("13800000000", "123456");
		MoreActivity more = (MoreActivity) start(new Intent(main, MoreActivity.class));
		assertEquals("13800000000", ((TextView) more.findViewById(R.id.accountText)).getText().toString());
		assertEquals("李老板", ((TextView) more.findViewById(R.id.nickNameText)).getText().toString());
		final ImageView avatar = (ImageView) more.findViewById(R.id.personalImg);
		// The avatar loads asynchronously, so the test polls until the view holds the cached
		// bitmap for the user's head image path.
		idleUntil("the avatar", new Condition() {
			public boolean holds() {
				return shows(avatar, "/images/head/u101.png");
			}
		});

		// rows and screens are parallel arrays in which the i-th row must start the i-th screen,
		// so a new entry goes into both at the same index.
		int[] rows = {R.id.personalSettingLayout, R.id.storeSettingLayout, R.id.withdrawalLayout, R.id.dataSurveyLayout,
				R.id.couponLayout, R.id.settingLayout, R.id.btnTopRightTextOption};
		Class<?>[] screens = {PersonalSettingActivity.class, StoreSettingActivity.class, WithdrawalActivity.class,
				DataSurveyActivity.class, CouponListActivity.class, SettingActivity.class, SelectStoreActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(more.findViewById(rows[i]));
			// getNextStartedActivity consumes the recorded intent, so each iteration sees only the
			// intent from its own click. A null result means the click started nothing, and the
			// failure message then names the expected screen.
			Intent started = shadowOf(more).getNextStartedActivity();
			assertNotNull(screens[i].getSimpleName(), started);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the last row, the top-right option, is required to pass srcActivity as
			// "MoreActivity".
			if (i == rows.length - 1) {
				assertEquals("MoreActivity", started.getStringExtra("srcActivity"));
			}
		}
	}

	/** true when the view shows the image loaded from the resource path */
	static boolean shows(ImageView view, String path) {
		// The path is first made into a full URL with SystemUtil.getFullImgPath, because the
		// loader's memory cache is keyed by image URI. findCachedBitmapsForImageUri can return
		// several cached sizes of it.
		List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(SystemUtil.getFullImgPath(path), ImageLoader.getInstance().getMemoryCache());
		// The identity comparison with the first cached bitmap proves the view shows exactly the
		// loaded image. A placeholder drawable or an empty cache gives false, so callers keep
		// polling.
		return view.getDrawable() instanceof BitmapDrawable && !loaded.isEmpty() && ((BitmapDrawable) view.getDrawable()).getBitmap() == loaded.get(0);
	}
}
