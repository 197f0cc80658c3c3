package com.telveno.pdmm.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.activity.user.SelectStoreActivity;
import com.telveno.pdmm.util.SystemUtil;

import org.junit.Test;

import java.time.Duration;

public class MoreActivityTest extends AppTestBase {

	@Test
	public void hubShowsTheAccountAndOpensEachScreen() {
		MainActivity main = loginAs("13800000000", "123456");
		MoreActivity more = (MoreActivity) start(new Intent(main, MoreActivity.class));
		assertEquals("13800000000", ((TextView) more.findViewById(R.id.accountText)).getText().toString());
		assertEquals("李老板", ((TextView) more.findViewById(R.id.nickNameText)).getText().toString());
		idleUntil("the avatar", new Condition() {
			public boolean holds() {
				return DiskCacheUtils.findInCache(SystemUtil.getFullImgPath("/images/head/u101.png"), ImageLoader.getInstance().getDiskCache()) != null;
			}
		});

		int[] rows = {R.id.personalSettingLayout, R.id.storeSettingLayout, R.id.withdrawalLayout, R.id.dataSurveyLayout,
				R.id.couponLayout, R.id.settingLayout, R.id.btnTopRightTextOption};
		Class<?>[] screens = {PersonalSettingActivity.class, StoreSettingActivity.class, WithdrawalActivity.class,
				DataSurveyActivity.class, CouponListActivity.class, SettingActivity.class, SelectStoreActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(more.findViewById(rows[i]));
			Intent started = shadowOf(more).getNextStartedActivity();
			assertNotNull(screens[i].getSimpleName(), started);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i == rows.length - 1) {
				assertEquals("MoreActivity", started.getStringExtra("srcActivity"));
			}
		}
	}

	/** a tap after the app's double-click guard has passed */
	private static void click(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		v.performClick();
	}
}
