/*
 * Sends form-encoded POST requests to the MiYu server, each on a new background thread, and
 * reports the outcome to a MiYuGameCallback on the main thread. init must run first: it reads the
 * base URL and app key from the manifest meta-data into static fields. Until then the request URL
 * is malformed and every request fails. checkLogin also needs the reply's JSON result to be 1;
 * getPayInfo passes any reply body through, and repUserInfo only logs it.
 */
package com.miyu.game.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miyu.game.lib.callback.MiYuGameCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// MiYu SDK服务器：子线程请求，主线程回调
public class Util {
	private static final String TAG = "miyusdk--util";
	/**
	 * Set by init. getPayInfo and repUserInfo send it; checkLogin sends the appkey its caller
	 * passes instead.
	 */
	private static String appKey;
	private static String url;

	public static void init(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// String.valueOf keeps a numeric meta-data value usable as text and turns a missing
			// one into the text null.
			appKey = String.valueOf(meta.get("MIYU_APPKEY"));
			// Each action name is appended to this directly, so the base must end with a slash.
			url = meta.getString("MIYU_URL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores context and returns what init stored, which is null before init.
	 */
	public static String getAppKey(Context context) {
		return appKey;
	}

	/**
	 * This is the only call whose reply is checked: success needs the JSON result to be exactly 1.
	 */
	public static void checkLogin(Context context, String username, String logintime, String appkey, String sign, MiYuGameCallback callback) {
		post("checkLogin", callback, true, "username", username, "logintime", logintime, "appkey", appkey, "sign", sign);
	}

	public static void getPayInfo(Context context, String uid, String orderId, int amount, String productId, String productDesc,
			String productName, String yuanbao, String vip, int level, String partyName, String roleId, String roleName, String serverId,
			String serverName, String content, String balance, MiYuGameCallback callback) {
		// checkResult is false, so the callback gets success with any body, even one whose result
		// is 0. Numbers are sent as decimal text.
		post("getPayInfo", callback, false, "uid", uid, "orderId", orderId, "amount", amount + "", "productId", productId, "productDesc",
				productDesc, "productName", productName, "yuanbao", yuanbao, "vip", vip, "level", level + "", "partyName", partyName,
				"roleId", roleId, "roleName", roleName, "serverId", serverId, "serverName", serverName, "content", content,
				"balance", balance, "appkey", appKey);
	}

	public static void repUserInfo(Context context, String uid, String serviceid, String serviceName, String roleId, String roleName,
			String level, String partyName, String vip, String ext, long roleCTime, long rolechangeTime, int action) {
		// The null callback makes this fire-and-forget: the reply is only logged.
		post("repUserInfo", null, false, "uid", uid, "serviceid", serviceid, "serviceName", serviceName, "roleId", roleId, "roleName",
				roleName, "level", level, "partyName", partyName, "vip", vip, "ext", ext, "roleCTime", roleCTime + "", "rolechangeTime",
				rolechangeTime + "", "action", action + "", "appkey", appKey);
	}

	// fields: 表单键值对
	private static void post(final String action, final MiYuGameCallback callback, final boolean checkResult, final String... fields) {
		// Created on the calling thread but bound to the main looper, so callbacks run on the UI
		// thread whichever thread called post.
		final Handler handler = new Handler(Looper.getMainLooper());
		// There is no pool or queue, so concurrent calls run in parallel and may finish in any
		// order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = null;
				try {
					StringBuilder form = new StringBuilder();
					// fields alternate key then value. Keys go as they are and values are
					// URL-encoded, so ("a","x y","b","1") gives a=x+y&b=1. A null value is sent as
					// the text null.
					for (int i = 0; i < fields.length; i += 2) {
						form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url + action).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(10000);
					// Each timeout is 10 s. Hitting one throws SocketTimeoutException, which is an
					// IOException, so it ends in failure.
					conn.setReadTimeout(10000);
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// getInputStream throws IOException for HTTP status 400 and above, so an error
					// status also ends in failure.
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] chunk = new byte[1024];
					for (int n; (n = in.read(chunk)) > 0; ) {
						buf.write(chunk, 0, n);
					}
					// The reply is decoded as UTF-8 whatever charset the server declares.
					answer = buf.toString("UTF-8");
					in.close();
					Log.i(TAG, action + ": " + answer);
				} catch (IOException e) {
					Log.e(TAG, action + " failed", e);
				}
				// answer is still null after any IOException. It is copied to a final local so the
				// posted Runnable can capture it.
				final String body = answer;
				if (callback == null) {
					// With no callback the request is still sent, and its reply is only logged.
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Failure comes either when the request failed, or when checkResult is set
						// and result is not 1. Otherwise success gets the raw body.
						if (body != null && (!checkResult || resultOf(body) == 1)) {
							callback.onMiYuGameSucess(body);
						} else {
							callback.onMiYuGameFailure();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * A missing or non-numeric result field gives 0 through optInt, and a body that is not JSON
	 * gives 0 too, so only a result of 1 passes.
	 */
	private static int resultOf(String body) {
		try {
			return new JSONObject(body).optInt("result");
		} catch (JSONException e) {
			return 0;
		}
	}
}
