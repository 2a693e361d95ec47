/*
 * Connects a game to a platform SDK for login, payment and role data, using Util helpers for
 * server-side checks and reports. onCreate must run first, because it fills the shared sdkmanager
 * field that login, pay, both exitGame methods and the role methods use; before that the field is
 * null. Login runs the SDK login, then has Util.checkLogin verify the result before the caller's
 * callback hears of it. Pay asks Util.getPayInfo for an order, then opens the SDK payment with the
 * returned orderid. Role events are reported through submitData, then passed to the SDK with a
 * numeric server id.
 */
package com.app.yjy.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.app.miyu.game.LogUtil;
import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;
import com.miyu.game.lib.callback.MiYuGameLogoutListener;
import com.miyu.game.lib.util.SplashDialog;
import com.miyu.game.lib.util.Util;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class MiYuGame {
	/**
	 * Action codes a caller can pass as the action argument of the role methods; this class
	 * forwards action unchanged and never checks it.
	 */
	public static final int SELECTSERVER = 1;
	public static final int CREATEROLE = 2;
	public static final int ENTERGAME = 3;
	public static final int LEVELCHANGE = 4;
	public static final int EXITGAME = 5;

	/**
	 * Shared SDK instance, set only by onCreate and null until then.
	 */
	static WancmsSDKManager sdkmanager;


	/**
	 * Shows the splash dialog and returns at once; a background thread dismisses it after the
	 * delay.
	 */
	public static void splash(Context context,boolean landscape){
		final SplashDialog dialog = new SplashDialog(context,landscape);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					dialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void onCreate(final Context context, final MiYuGameLogoutListener listener) {
		// Util is initialised before the SDK instance is fetched and stored for the other methods.
		Util.init(context);
		sdkmanager = WancmsSDKManager.getInstance(context);

	}

	/**
	 * From here through init, each hook has an empty body, so calling it has no effect.
	 */
	public static void onStart(Context context) {

	}

	public static void onPause(Context context) {

	}

	public static void onStop(Context context) {

	}

	public static void onNewIntent(Intent newIntent, Context context) {
	}

	public static void onResume(Context context) {

	}

	public static void onRestart(Context context) {
	}

	public static void onBackPressed(Context context) {

	}


	public static void onDestroy(Context context) {

	}

	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

	}

	public static void init(Context context) {

	}

	// 登录
	public static void login(final Context context, final MiYuGameCallback callback) {
		sdkmanager.showLogin(context, true, new OnLoginListener() {
			@Override
			public void loginSuccess(LogincallBack callBack) {
				// The float view appears as soon as the SDK reports success, before
				// Util.checkLogin has verified the login.
				sdkmanager.showFloatView();
				// The SDK's username, login time (turned into a string) and sign go with the app
				// key to Util.checkLogin. Its success, failure or cancel is logged and passed to
				// the caller's callback.
				Util.checkLogin(context,callBack.username,callBack.logintime+"", Util.getAppKey(context),callBack.sign, new MiYuGameCallback() {

					@Override
					public void onMiYuGameSucess(String mestage) {
						Log.e("miyusdk--login", "success"+mestage);
						callback.onMiYuGameSucess(mestage);
					}

					@Override
					public void onMiYuGameFailure() {
						Log.e("miyusdk--login", "fail" );
						callback.onMiYuGameFailure();
					}

					@Override
					public void onMiYuGameCancel() {
						Log.e("miyusdk--login", "cancle");
						callback.onMiYuGameCancel();
					}
				});
			}

			@Override
			public void loginError(LoginErrorMsg msg) {
				// An SDK login error always reaches the caller as a failure, never as a cancel.
				Log.e("xuanwan01", "login--error" + msg.msg);
				callback.onMiYuGameFailure();
			}
		});
	}

	// 切换账号
	public static void changeAccount(Context context, final MiYuGameCallback callback) {
		// Switching account only runs login again; no logout is done first.
		login(context, callback);
	}

	// 支付
	public static void pay(final Context context, String uid, String orderId, final int amount, String productId,
							  final String productDesc, final String productName, String yuanbao, String vip, int level, String partyName,
							  final String roleId, String roleName, final String serverId, String serverName, String content, String balance,
							  String gameName, final MiYuGameCallback callback) {

		// amount单位为分，传给showPay时换算为元

		 Util.getPayInfo(context, uid, orderId, amount, productId, productDesc, productName, yuanbao, vip, level, partyName,
				 roleId, roleName, serverId, serverName, content, balance, new MiYuGameCallback() {

			@Override
			public void onMiYuGameSucess(String mestage) {
				Log.e("getpayinfo", mestage);
				try {
					JSONObject json=new JSONObject(mestage);
					// optInt gives 0 when "result" is missing, so a reply without it takes the
					// failure branch below.
					int result=json.optInt("result");
					if (1==result){
						String orderid = json.optString("orderid");
						String serverstring=serverId;
						// The SDK gets only digits as the server id. Any other value, for example
						// "s12" or an empty string, is sent as "1". The serverId passed to
						// getPayInfo stays unchanged.
						if (!serverId.matches("[0-9]+")){
							serverstring = "1";
						}
						// Fen become yuan without losing cents: 600 becomes "6" and 1999 becomes "19.99".
						sdkmanager.showPay(context, roleId,BigDecimal.valueOf(amount, 2).stripTrailingZeros().toPlainString() , serverstring, productName, productDesc, orderid, new OnPaymentListener() {
							@Override
							public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
								Log.e("xuanwan01--pay", "success");
								// On success the caller gets the SDK's payment message, not the
								// order JSON.
								callback.onMiYuGameSucess(callbackInfo.msg);
							}

							@Override
							public void paymentError(PaymentErrorMsg msg) {
								Log.e("xuanwan01--pay", "fail"+msg.msg);
								callback.onMiYuGameFailure();
							}
						});
					}else {
						// Any result other than 1 from the order request ends as a failure, and no
						// payment screen is opened.
						callback.onMiYuGameFailure();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON is also reported as a failure.
					callback.onMiYuGameFailure();
				}
			}

			@Override
			public void onMiYuGameFailure() {
				callback.onMiYuGameFailure();
			}

			@Override
			public void onMiYuGameCancel() {
				callback.onMiYuGameCancel();
			}

		});
	}

	// 程序退出
	public static void exitGame(final Context context, final MiYuGameExitCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("你确定要离开吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// On confirm the SDK is recycled before the dialog closes and the caller's
				// exitGame runs, so the SDK instance is not used after this point.
				sdkmanager.recycle();
				dialog.dismiss();
				callback.exitGame();
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// On cancel the dialog only closes and the callback is never called.
				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	/**
	 * 选服
	 * 
	 * @param action
	 */
	public static void selectServer(Context context, String uid, String serviceid, String serviceName, String gameName, String ext, int action) {

		LogUtil.showLog("母包 selectServer");
		// Server selection has no role yet, so each role field is the literal "NULL" and both
		// times are 0.
		submitData(context, uid, serviceid, serviceName, "NULL", "NULL", "NULL", "NULL", "NULL", "NULL", "NULL", "NULL", ext, action, 0, 0);

	}

	/**
	 * 角色创建
	 * 
	 * @param uid
	 * @param serviceid
	 * @param serviceName
	 * @param roleId
	 * @param roleName
	 * @param level
	 * @param partyName
	 * @param gameName
	 * @param roleType
	 * @param vip
	 * @param gamemoney  游戏币
	 * @param ext
	 * @param action
	 * @param roleCTime 创建角色时间
	 * @param rolechangeTime
	 */
	public static void createRole(Context context, String uid, String serviceid, String serviceName, String roleId, String roleName, String level,
			String partyName, String gameName, String roleType, String vip, String gamemoney, String ext, int action, long roleCTime,
			long rolechangeTime) {

		LogUtil.showLog("母包 createRole");
		submitData(context, uid, serviceid, serviceName, roleId, roleName, level, partyName, gameName, roleType, vip, gamemoney, ext, action,
				roleCTime, rolechangeTime);
		// The id is normalised only after submitData, so the report gets the raw serviceid and
		// only setRoleDate gets the numeric one ("abc" becomes "1").
		if (!serviceid.matches("[0-9]+")) {
			serviceid = "1";
		}
		// Hands the role data to the SDK with null as the last argument; createRole, enterGame,
		// levelChange and the role exitGame differ only in their log text.
		sdkmanager.setRoleDate(context, roleId, roleName, level, serviceid, serviceName,null);

	}

	/**
	 * 登录游戏
	 * 
	 * @param uid
	 * @param serviceid
	 * @param serviceName
	 * @param roleId
	 * @param roleName
	 * @param level
	 * @param partyName
	 * @param gameName
	 * @param roleType
	 * @param vip
	 * @param gamemoney  游戏币
	 * @param ext
	 * @param action
	 * @param roleCTime 创建角色时间
	 * @param rolechangeTime
	 */
	public static void enterGame(Context context, String uid, String serviceid, String serviceName, String roleId, String roleName, String level,
			String partyName, String gameName, String roleType, String vip, String gamemoney, String ext, int action, long roleCTime,
			long rolechangeTime) {

		LogUtil.showLog("母包 enterGame");
		submitData(context, uid, serviceid, serviceName, roleId, roleName, level, partyName, gameName, roleType, vip, gamemoney, ext, action,
				roleCTime, rolechangeTime);
		if (!serviceid.matches("[0-9]+")) {
			serviceid = "1";
		}
		sdkmanager.setRoleDate(context, roleId, roleName, level, serviceid, serviceName,null);

	}

	/**
	 * 等级变化
	 * 
	 * @param uid
	 * @param serviceid
	 * @param serviceName
	 * @param roleId
	 * @param roleName
	 * @param level
	 * @param partyName
	 * @param gameName
	 * @param roleType
	 * @param vip
	 * @param gamemoney  游戏币
	 * @param ext
	 * @param action
	 * @param roleCTime 创建角色时间
	 * @param rolechangeTime
	 */
	public static void levelChange(Context context, String uid, String serviceid, String serviceName, String roleId, String roleName, String level,
			String partyName, String gameName, String roleType, String vip, String gamemoney, String ext, int action, long roleCTime,
			long rolechangeTime) {

		LogUtil.showLog("母包 levelChange");
		submitData(context, uid, serviceid, serviceName, roleId, roleName, level, partyName, gameName, roleType, vip, gamemoney, ext, action,
				roleCTime, rolechangeTime);
		if (!serviceid.matches("[0-9]+")) {
			serviceid = "1";
		}
		sdkmanager.setRoleDate(context, roleId, roleName, level, serviceid, serviceName,null);

	}

	/**
	 * 退出游戏
	 * 
	 * @param uid
	 * @param serviceid
	 * @param serviceName
	 * @param roleId
	 * @param roleName
	 * @param level
	 * @param partyName
	 * @param gameName
	 * @param roleType
	 * @param vip
	 * @param gamemoney  游戏币
	 * @param ext
	 * @param action
	 * @param roleCTime 创建角色时间
	 * @param rolechangeTime
	 */
	public static void exitGame(Context context, String uid, String serviceid, String serviceName, String roleId, String roleName, String level,
			String partyName, String gameName, String roleType, String vip, String gamemoney, String ext, int action, long roleCTime,
			long rolechangeTime) {

		LogUtil.showLog("母包 exitGame");
		submitData(context, uid, serviceid, serviceName, roleId, roleName, level, partyName, gameName, roleType, vip, gamemoney, ext, action,
				roleCTime, rolechangeTime);
		if (!serviceid.matches("[0-9]+")) {
			serviceid = "1";
		}
		sdkmanager.setRoleDate(context, roleId, roleName, level, serviceid, serviceName,null);
	}

	private static void submitData(Context context, String uid, String serviceid, String serviceName, String roleId, String roleName, String level,
			String partyName, String gameName, String roleType, String vip, String gamemoney, String ext, int action, long roleCTime,
			long rolechangeTime) {
		// gameName, roleType and gamemoney are not forwarded, and action moves to the last
		// argument of repUserInfo.
		Util.repUserInfo(context, uid, serviceid, serviceName, roleId, roleName, level, partyName, vip, ext, roleCTime, rolechangeTime, action);
	}

}
