/*
 * Checks that getToken gives null when the secret is rejected, then reuses one token, with the
 * application from the same reply, until the server's one-second expires_in has passed.
 */
package base.easemob.biz;

import static org.junit.Assert.*;

import base.easemob.utils.EasemobUtils;
import easemob.EasemobServer;

import org.junit.Test;

public class EasemobBizTest {
	@Test
	public void getTokenCachesUntilExpiresIn() throws Exception {
		EasemobServer server = new EasemobServer(0, "org#app", "id", "secret", 1);
		try {
			System.setProperty("easemob.url", server.getUrl());
			EasemobUtils.initEasemob("org#app", "id", "wrong");
			assertNull(EasemobBiz.getToken());

			EasemobUtils.initEasemob("org#app", "id", "secret");
			String token = EasemobBiz.getToken();
			assertNotNull(token);
			assertEquals(token, EasemobBiz.getToken());
			assertEquals(server.application, EasemobBiz.getApplication());
			// Sleeping 1.1 seconds outlasts the one-second expiry, so a fresh token must be
			// fetched.
			Thread.sleep(1100);
			assertNotEquals(token, EasemobBiz.getToken());
		} finally {
			server.stop();
		}
	}
}
