import base.easemob.biz.EasemobBiz;
import base.easemob.utils.EasemobUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage: Example APPKEY CLIENT_ID CLIENT_SECRET USERNAME PASSWORD [USERNAME PASSWORD]...
 * Gets a token and the application id, then registers each user.
 */
public class Example {
	public static void main(String[] args) {
		EasemobUtils.initEasemob(args[0], args[1], args[2]);
		String token = EasemobBiz.getToken();
		System.out.println("token: " + token);
		if (token == null)
			return;
		System.out.println("application: " + EasemobBiz.getApplication());

		for (int i = 3; i + 1 < args.length; i += 2) {
			Map<String, Object> user = new HashMap<String, Object>();
			user.put("username", args[i]);
			user.put("password", args[i + 1]);
			Map<String, Object> reply = EasemobUtils.submitData(token, "users", user);
			System.out.println(args[i] + ": " + reply);
			if (reply != null && reply.get("error") != null)
				System.out.println(EasemobUtils.convertError(reply.get("error").toString()));
		}
	}
}
