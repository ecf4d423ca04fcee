/*
 * Exercises EasemobUtils, partly against the in-memory server: splitting the app key into org and
 * app names, mapping service error codes to messages, posting to the token and users resources,
 * and returning null when nothing listens.
 */
package base.easemob.utils;

import static org.junit.Assert.*;

import easemob.EasemobServer;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EasemobUtilsTest {
	@Test
	public void appKeyGivesOrgAndApp() {
		EasemobUtils.initEasemob("org#app", "id", "secret");
		assertEquals("org", EasemobUtils.getOrgName());
		assertEquals("app", EasemobUtils.getAppName());
	}

	@Test
	public void convertErrorKnowsServiceCodes() {
		assertEquals("用户名已存在！", EasemobUtils.convertError("duplicate_unique_property_exists"));
		assertNull(EasemobUtils.convertError("no_such_code"));
	}

	@Test
	public void submitDataGetsTokenAndRegistersUser() throws Exception {
		EasemobServer server = new EasemobServer(0, "org#app", "id", "secret", 5184000);
		try {
			System.setProperty("easemob.url", server.getUrl());
			EasemobUtils.initEasemob("org#app", "id", "secret");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("grant_type", "client_credentials");
			params.put("client_id", "id");
			params.put("client_secret", "secret");
			assertNotNull(EasemobUtils.submitData(null, "token", params).get("access_token"));
			// Passing "/token" as well as "token" checks that a leading slash in the resource name
			// reaches the same endpoint.
			String token = EasemobUtils.submitData(null, "/token", params).get("access_token").toString();

			Map<String, Object> user = new HashMap<String, Object>();
			user.put("username", "alice");
			user.put("password", "pw");
			assertNull(EasemobUtils.submitData(token, "users", user).get("error"));
			// The same user sent twice is refused as duplicate_unique_property_exists, which
			// convertError maps to the message.
			Object error = EasemobUtils.submitData(token, "users", user).get("error");
			assertEquals("用户名已存在！", EasemobUtils.convertError(error.toString()));
			// With a null token the server sees no Authorization header and answers
			// "unauthorized".
			assertEquals("unauthorized", EasemobUtils.submitData(null, "users", user).get("error"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void submitDataReturnsNullWhenNothingListens() throws Exception {
		// Binding and then closing the socket yields a port with nothing listening, so the
		// connection fails and submitData is expected to give null rather than throw.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("easemob.url", "http://127.0.0.1:" + socket.getLocalPort());
		EasemobUtils.initEasemob("org#app", "id", "secret");
		assertNull(EasemobUtils.submitData(null, "token", new HashMap<String, Object>()));
	}
}
