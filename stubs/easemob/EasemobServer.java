/*
 * Stand-in for the Easemob REST service, which can't be reached here: an in-memory server on
 * 127.0.0.1 that issues client-credentials tokens and registers users for one app key.
 */
package easemob;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class EasemobServer implements HttpHandler {
	public final String application = UUID.randomUUID().toString();
	private final String appkey, clientId, clientSecret;
	private final long expiresIn;
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final HttpServer server;

	public EasemobServer(int port, String appkey, String clientId, String clientSecret, long expiresIn) throws IOException {
		this.appkey = appkey;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.expiresIn = expiresIn;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), "utf-8"),
				new TypeToken<Map<String, Object>>() {
				}.getType());
		Map<String, Object> reply = new HashMap<String, Object>();
		String[] path = exchange.getRequestURI().getPath().split("/");
		String error = null;
		if (path.length != 4)
			error = "service_resource_not_found";
		else if (!appkey.equals(path[1] + "#" + path[2]))
			error = "organization_application_not_found";
		else if (path[3].equals("token")) {
			// grant_type in the body is ignored here, while the Easemob token endpoint requires
			// grant_type client_credentials.
			if (clientId.equals(body.get("client_id")) && clientSecret.equals(body.get("client_secret"))) {
				String token = UUID.randomUUID().toString();
				// Tokens are never removed, so in this stub a token stays valid for the server's
				// lifetime whatever expiresIn says, unlike the Easemob service, whose tokens lapse
				// after expires_in seconds.
				tokens.add(token);
				reply.put("access_token", token);
				reply.put("expires_in", expiresIn);
				reply.put("application", application);
			} else
				error = "invalid_grant";
		} else if (path[3].equals("users")) {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String username = (String) body.get("username");
			String password = (String) body.get("password");
			if (auth == null)
				error = "unauthorized";
			else if (!tokens.contains(auth.replaceFirst("^Bearer ", "")))
				error = "auth_bad_access_token";
			else if (StringUtils.isAnyEmpty(username, password))
				error = "illegal_argument";
			else if (users.containsKey(username))
				error = "duplicate_unique_property_exists";
			else {
				users.put(username, password);
				reply.put("entities", Collections.singletonList(Collections.singletonMap("username", username)));
			}
		} else
			error = "service_resource_not_found";

		if (error != null)
			reply.put("error", error);
		byte[] out = new Gson().toJson(reply).getBytes("utf-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(error == null ? 200 : error.endsWith("not_found") ? 404 : error.contains("auth") ? 401 : 400, out.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(out);
		stream.close();
	}

	public static void main(String[] args) throws IOException {
		EasemobServer server = new EasemobServer(Integer.parseInt(args[0]), args[1], args[2], args[3], 5184000);
		System.out.println("Easemob stand-in for " + args[1] + " at " + server.getUrl());
	}
}
