// Wancms channel SDK stand-in (see README): a sign-in dialog, billing that answers unpaid, logs.
package com.wancms.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.wancms.sdk.domain.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class WancmsSDKManager {
	private static final String TAG = "WancmsSDK";
	private static WancmsSDKManager instance;
	// Unpaid always; nothing here sets it, only test code may.
	private static boolean paid;

	public static WancmsSDKManager getInstance(Context context) {
		if (instance == null) {
			instance = new WancmsSDKManager();
		}
		return instance;
	}

	public void showLogin(Context context, boolean b, final OnLoginListener listener) {
		final EditText account = new EditText(context);
		account.setHint("账号");
		new AlertDialog.Builder(context).setTitle("登录").setView(account).setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String username = account.getText().toString().trim();
				if (username.isEmpty()) {
					listener.loginError(new LoginErrorMsg("账号不能为空"));
					return;
				}
				LogincallBack callBack = new LogincallBack();
				callBack.username = username;
				callBack.logintime = System.currentTimeMillis() / 1000;
				callBack.sign = md5(username + callBack.logintime);
				listener.loginSuccess(callBack);
			}
		}).show();
	}

	public void showFloatView() {
		Log.i(TAG, "showFloatView");
	}

	public void showPay(Context context, String roleId, String money, String serverId, String productName, String productDesc, String orderId,
			OnPaymentListener listener) {
		Log.i(TAG, "showPay role=" + roleId + " money=" + money + " server=" + serverId + " product=" + productName + " order=" + orderId);
		if (paid) {
			listener.paymentSuccess(new PaymentCallbackInfo("paid " + orderId));
		} else {
			listener.paymentError(new PaymentErrorMsg("unpaid " + orderId));
		}
	}

	public void setRoleDate(Context context, String roleId, String roleName, String level, String serverId, String serverName, String ext) {
		Log.i(TAG, "setRoleDate role=" + roleId + " name=" + roleName + " level=" + level + " server=" + serverId + " serverName=" + serverName);
	}

	public void recycle() {
		instance = null;
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
