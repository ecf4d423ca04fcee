/*
 * Fetches a client-credentials token from the Easemob REST service through EasemobUtils.submitData
 * and keeps the reply in a static map, returning the cached token until its expires_in seconds
 * have passed. getApplication reads the application field of that same cached reply, so it needs a
 * successful getToken call first.
 */
package base.easemob.biz;

import base.easemob.utils.EasemobUtils;

import java.util.HashMap;
import java.util.Map;

public class EasemobBiz {
	public static String ACCESS_TOKEN = "access_token";
	public static String EXPIRES_IN = "expires_in";
	public static String APPLICATION = "application";

	private static Map<String, Object> tokenResults = new HashMap<String, Object>();

	public static String getToken() {
		// An empty map means no token was fetched yet, and null means the last fetch failed or
		// gave an error reply; both fall through to a new request.
		if (tokenResults != null && tokenResults.size() != 0) {
			long currSecond = (System.currentTimeMillis() - Double.valueOf(tokenResults.get("time").toString()).longValue()) / 1000;
			// Gson parses JSON numbers as Double, so expires_in prints as "5184000.0";
			// Double.valueOf(...).longValue() gives 5184000.
			long maxSecond = Double.valueOf(tokenResults.get(EXPIRES_IN).toString()).longValue();

			if (currSecond < maxSecond) {
				return tokenResults.get(ACCESS_TOKEN).toString();
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grant_type", "client_credentials"); // 固定写法。
		params.put("client_id", EasemobUtils.getClientId()); // 对应的是client_key及客户端ID
		params.put("client_secret", EasemobUtils.getClientSecret()); //对应的是client_secret及客户端密码

		tokenResults = EasemobUtils.submitData(null, "/token", params);
		if (tokenResults != null && tokenResults.get(ACCESS_TOKEN) != null) {
			tokenResults.put("time", System.currentTimeMillis());
			return tokenResults.get(ACCESS_TOKEN).toString();
		}

		tokenResults = null;
		return null;
	}

	public static String getApplication() {
		return tokenResults.get(APPLICATION).toString();
	}

	public static void main(String[] args) {
		System.out.println(Double.valueOf("5184000.0").longValue());
	}

}
