/*
 * Tests for the request wire format and the session-expiry reply. The first encrypts a JSON body
 * with AESHelper, using the 16-character MD5 of the method code as key, and checks that the test
 * backend decrypts it back with that code alone. The second posts after the backend is reset and
 * expects a session-expire broadcast, with onFinish run and neither onSuccess nor onFailure.
 */
package com.telveno.pdmm.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.util.AESHelper;
import com.telveno.pdmm.util.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import backend.BackendServer;

/** The wire: the request cipher and the session-expiry reply. */
public class AppResponseHandlerTest extends AppTestBase {

	@Test
	public void requestCipherRoundTripsThroughTheServer() throws Exception {
		// A fixed digest pins the output of md5for16 so a change in the key derivation fails here
		// first.
		assertEquals("3cd24fb0d6963f7d", MD5.md5for16("abc"));
		String json = "{\"account\":\"13800000000\",\"name\":\"鲜丰水果(文三路店)\",\"platform\":\"2\"}";
		String code = "merchantUserServer!login";
		// The server gets only the code and must derive the same key from it to recover the exact
		// JSON.
		assertEquals(json, BackendServer.decrypt(AESHelper.encrypt(json, MD5.md5for16(code)), code));
	}

	@Test
	public void expiredSessionBroadcastsWithoutCallingBack() {
		loginAs("13800000000", "123456");
		// After BackendServer.reset the logged-in session is no longer accepted, as the expiry
		// broadcast checked below shows.
		BackendServer.reset();
		final boolean[] called = new boolean[1];
		final boolean[] finished = new boolean[1];
		AppRestClient.post("merchantUserServer!findCategory", new HashMap<String, Object>(), new AppResponseHandler<Object>() {
			public void onSuccess(Object result) {
				called[0] = true;
			}

			public void onFailure(int errorCode, String errorMsg) {
				called[0] = true;
			}

			public void onFinish() {
				finished[0] = true;
			}
		});
		// onFinish runs even when no result callback does, so it is the signal that the reply has
		// been handled.
		idleUntil("the reply", new Condition() {
			public boolean holds() {
				return finished[0];
			}
		});
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The most recent broadcast must be the session-expire action.
		assertEquals(Constants.BROADCAST_SESSION_EXPIRE, sent.get(sent.size() - 1).getAction());
		assertTrue(!called[0]);
	}
}
