/*
 * Keeps the app key and client credentials in static fields set by initEasemob. It builds request
 * URLs from them and posts JSON bodies to the Easemob REST API, parsing each JSON reply into a
 * map. initEasemob must run before getOrgName, getAppName or submitData, since these split the app
 * key. convertError maps service error codes to Chinese messages.
 */
package base.easemob.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class EasemobUtils {
	private static String appkey;
	private static String client_id;
	private static String client_secret;

	public static void initEasemob(String appkey,String client_id,String client_secret){
		EasemobUtils.appkey = appkey;
		EasemobUtils.client_id = client_id;
		EasemobUtils.client_secret = client_secret;
	}
	
	public static String getMainUrl() {
		return System.getProperty("easemob.url", "https://a1.easemob.com");
	}

	public static String getAppKey() {
		return appkey;
	}

	/**
	 * The app key has the form org#app: getOrgName takes the part before '#' and getAppName the
	 * part after it.
	 */
	public static String getOrgName() {
		return getAppKey().split("#")[0];
	}

	public static String getAppName() {
		return getAppKey().split("#")[1];
	}

	public static String getClientId() {
		return client_id;
	}

	public static String getClientSecret() {
		return client_secret;
	}

	public static String convertError(String error) {
		if (error.equals("invalid_grant"))
			return "用户名或者密码输入错误";
		else if (error.equals("organization_application_not_found"))
			return "找不到aachatdemoui对应的app, 可能是URL写错了";
		else if (error.equals("illegal_argument"))
			return "提交参数有误！";
		else if (error.equals("json_parse"))
			return "发送请求时请求体不符合标准的JSON格式,服务器无法正确解析";
		else if (error.equals("duplicate_unique_property_exists"))
			return "用户名已存在！";
		else if (error.equals("unauthorized"))
			return "app的用户注册模式为授权注册,但是注册用户时请求头没带token";
		else if (error.equals("auth_bad_access_token"))
			return "无效token, 符合token的格式,但是该token不是接受请求的系统生成的,系统无法识别该token";
		else if (error.equals("service_resource_not_found"))
			return "URL指定的资源不存在";
		else if (error.equals("Request Entity Too Large"))
			return "请求体过大，比如超过了5Kb，拆成几个更小的请求体重试即可";
		else if (error.equals("no_full_text_index"))
			return "username不支持全文索引,不可以对该字段进行contains操作";
		else if (error.equals("unsupported_service_operation"))
			return "请求方式不被发送请求的URL支持";
		else if (error.equals("web_application"))
			return "错误的请求, 给一个未提供的API发送了请求";

		// Codes are matched exactly and case-sensitively; any other code gives null.
		return null;
	}

	public static Map<String, Object> submitData(String token,String url,Map<String, Object> map) {
		HttpClient httpClient = new DefaultHttpClient();// 创建httpClient实例
		try {
			Gson gson = new Gson();

			StringEntity entity = new StringEntity(gson.toJson(map), "utf-8");

			if (!url.startsWith("/"))
				url = "/" + url;
			HttpPost post = new HttpPost(getMainUrl() + "/" + getOrgName() + "/" + getAppName() + url); 
			post.addHeader("Content-Type", "application/json");
			// The header is added only for a non-blank token; the token request itself passes
			// null.
			if(StringUtils.isNotBlank(token))
				post.addHeader("Authorization","Bearer " + token);
			post.setEntity(entity);

			HttpResponse response = httpClient.execute(post);  
			String json = EntityUtils.toString(response.getEntity()); // 将HttpEntity转换成字符串 
			
			// Any reply body, error JSON included, comes back as a map, and its numbers are
			// Doubles.
			return gson.fromJson(json,
					new TypeToken<Map<String, Object>>() {
					}.getType());
		} catch (Exception e) {
			// After any exception the trace is printed and null is returned once the finally block
			// has run.
			e.printStackTrace();
		} finally {
			// Each call builds its own client and shuts down its connections here.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	public static void main(String[] args) {
		initEasemob(args[0], args[1], args[2]);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grant_type", "client_credentials"); // 固定写法。
		params.put("client_id", getClientId()); // 对应的是client_key及客户端ID
		params.put("client_secret", getClientSecret()); //对应的是client_secret及客户端密码
		System.out.println(submitData(null, "token", params));
	}

}
