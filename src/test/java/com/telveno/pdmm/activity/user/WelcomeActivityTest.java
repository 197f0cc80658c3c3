/*
 * One test checks that the welcome pager holds three pages and can move to the last one. The same
 * welcome screen then opens LoginActivity from its login button and exactly RegisterActivity from
 * its register button.
 */
package com.telveno.pdmm.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;

import org.junit.Test;

/** J4: the welcome pages (imgs[1..]) and the login / register buttons */
public class WelcomeActivityTest extends AppTestBase {

	@Test
	public void welcomePagesAndButtons() {
		WelcomeActivity welcome = launchTo(WelcomeActivity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		click(welcome.findViewById(R.id.loginBtn));
		assertTrue(next(welcome) instanceof LoginActivity);
		click(welcome.findViewById(R.id.registerBtn));
		// assertSame on the class is stricter than instanceof: a subclass of RegisterActivity
		// would fail here.
		assertSame(RegisterActivity.class, next(welcome).getClass());
	}
}
