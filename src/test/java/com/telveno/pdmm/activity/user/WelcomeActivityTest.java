package com.telveno.pdmm.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;

import org.junit.Test;

import java.time.Duration;

/** J4: the welcome pages (imgs[1..]) and the login / register buttons */
public class WelcomeActivityTest extends AppTestBase {

	@Test
	public void welcomePagesAndButtons() {
		WelcomeActivity welcome = launchTo(WelcomeActivity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		welcome.findViewById(R.id.loginBtn).performClick();
		assertTrue(next(welcome) instanceof LoginActivity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		welcome.findViewById(R.id.registerBtn).performClick();
		assertSame(RegisterActivity.class, next(welcome).getClass());
	}
}
