package com.telveno.pdmm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.activity.user.WelcomeActivity;
import com.telveno.pdmm.application.MainApplication;

import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void savedAccountWithOneStoreGoesToMain() {
		MainActivity main = loginAs("13800000000", "123456");
		assertEquals("301", MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);
	}

	@Test
	public void noSavedUserGoesToWelcome() {
		WelcomeActivity welcome = launchTo(WelcomeActivity.class);
		assertNotNull(welcome);
		assertTrue(MainApplication.getInstance().getRoot_url().startsWith("http://api.shop.example:9090"));
	}
}
