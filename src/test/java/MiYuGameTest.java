/*
 * Robolectric tests drive MiYuGame against a local MiYuServer on port 8765 and the Wancms stub.
 * They check outcomes through the Result callback, Android log shadows and dialog shadows. Each
 * test starts a fresh server and calls MiYuGame.onCreate before it runs, then stops the server
 * afterwards. Util requests run on their own threads and answer through the paused main looper.
 * Assertions therefore wait with await, which alternates sleeping and idling that looper.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.yjy.game.MiYuGame;
import com.app.yjy.game.R;
import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.util.Util;
import com.sun.net.httpserver.HttpServer;
import com.wancms.sdk.WancmsSDKManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MiYuGameTest {
	/**
	 * Records whichever outcome arrives; cancel is ignored. Its fields are written on the main
	 * looper, which Robolectric runs on the test thread when idled.
	 */
	static class Result implements MiYuGameCallback {
		String success;
		boolean failure;

		public void onMiYuGameSucess(String mestage) {
			success = mestage;
		}

		public void onMiYuGameFailure() {
			failure = true;
		}

		public void onMiYuGameCancel() {}
	}

	/**
	 * JUnit creates a new instance for every test, so each test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// The paid case in the pay test succeeds only if Util's manifest appkey equals this key
		// and its URL points at this port.
		server = MiYuServer.start(8765, "miyu-demo-key");
		MiYuGame.onCreate(activity, null);
	}

	@After
	public void tearDown() {
		// stop(0) closes the server at once, so the next setUp can bind 8765 again.
		server.stop(0);
	}

	/**
	 * Polls up to 400 times at 25 ms each, about 10 s in all. Each turn idles the main looper so
	 * that posted callbacks and delayed dismissals run. If the condition still fails, the test
	 * fails with the message timed out.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static Result await(Result result) throws InterruptedException {
		// Done as soon as either outcome has arrived.
		await(() -> result.success != null || result.failure);
		return result;
	}

	private static String lastLog(String tag) {
		// Returns the message of the newest entry for the tag; it throws if nothing was logged
		// under that tag.
		return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
	}

	/**
	 * Presses a button on the newest AlertDialog, then idles the looper so its handler and
	 * dismissal finish before any assertion.
	 */
	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static int splashImage(Dialog dialog) {
		// The splash ImageView is the first child of the content frame. Its drawable's resource id
		// shows which image was chosen.
		ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void splashShowsTheOrientationsImageAndGoesAfterThreeSeconds() throws Exception {
		MiYuGame.splash(activity, true);
		Dialog landscape = ShadowDialog.getLatestDialog();
		MiYuGame.splash(activity, false);
		Dialog portrait = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.miyu_splash_landscape, splashImage(landscape));
		assertEquals(R.drawable.miyu_splash_portrait, splashImage(portrait));
		// After 2.5 s both dialogs must still show. Later, within await's window of about 10 s,
		// both must be gone, which brackets a 3-second timer.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(landscape.isShowing() && portrait.isShowing());
		await(() -> !landscape.isShowing() && !portrait.isShowing());
	}

	@Test
	public void loginReachesTheServerAndChangeAccountReopensIt() throws Exception {
		Result login = new Result();
		MiYuGame.login(activity, login);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("player1");
		// With a name typed, the stub signs username plus logintime using MD5. Success must carry
		// the server's JSON, which echoes the username.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("player1", new JSONObject(await(login).success).getString("username"));
		// The channel's float view is expected right after a successful login.
		assertEquals("showFloatView", lastLog("WancmsSDK"));

		// an empty account is a channel login error: the game's callback gets failure
		Result change = new Result();
		MiYuGame.changeAccount(activity, change);
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(change.failure);
	}

	@Test
	public void checkLoginFailsOnAWrongSignOrNoServer() throws Exception {
		// A 4-character sign can never equal the stub server's 32-digit MD5 hex, so it answers
		// result 0.
		assertTrue(checkLogin().failure);
		server.stop(0);
		// Once the server is stopped, the connection is refused, which is an IOException, so the
		// call fails again.
		assertTrue(checkLogin().failure);
	}

	private Result checkLogin() throws Exception {
		Result result = new Result();
		Util.checkLogin(activity, "player1", "1700000000", Util.getAppKey(activity), "0123", result);
		return await(result);
	}

	private Result pay(int amount, String serverId) throws Exception {
		Result result = new Result();
		// Only amount and serverId vary between calls; the other arguments are filler.
		MiYuGame.pay(activity, "u1", "o1", amount, "p1", "", "gold", "", "", 1, "", "r1", "", serverId, "", "", "", "", result);
		return await(result);
	}

	private static String showPay(String money, String server) throws Exception {
		// Takes the orderid from the newest getpayinfo log entry, then checks that the channel's
		// showPay received the same order.
		String orderid = new JSONObject(lastLog("getpayinfo")).getString("orderid");
		assertEquals("showPay role=r1 money=" + money + " server=" + server + " product=gold order=" + orderid, lastLog("WancmsSDK"));
		return orderid;
	}

	@Test
	public void payMakesTheOrderAtTheServerThenTheChannelAnswers() throws Exception {
		// The stub is unpaid, so the order is made but the channel answers error. The test expects
		// amount 600 to show as money 6 and server s1 as 1.
		assertTrue(pay(600, "s1").failure);
		showPay("6", "1");
		// paid is a private static field with no setter, so reflection sets it. The finally block
		// resets it because a static value would leak into later tests.
		Field paid = WancmsSDKManager.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			assertEquals(pay(1999, "7").success, "paid " + showPay("19.99", "7"));
			// an order the server refuses never reaches the channel
			int shown = ShadowLog.getLogsForTag("WancmsSDK").size();
			// Amount 0 fails the server's amount pattern, so the server answers result 0.
			assertTrue(pay(0, "7").failure);
			assertEquals(shown, ShadowLog.getLogsForTag("WancmsSDK").size());
		} finally {
			paid.set(null, false);
		}
	}

	@Test
	public void roleReportsReachTheServerAndTheChannel() throws Exception {
		// reports is static and outlives each server, so it is cleared before counting.
		MiYuServer.reports.clear();
		MiYuGame.selectServer(activity, "u1", "s1", "", "", "", MiYuGame.SELECTSERVER);
		MiYuGame.createRole(activity, "u1", "s1", "", "r1", "", "1", "", "", "", "", "", "", MiYuGame.CREATEROLE, 0, 1);
		MiYuGame.enterGame(activity, "u1", "12", "", "r1", "", "1", "", "", "", "", "", "", MiYuGame.ENTERGAME, 0, 2);
		MiYuGame.levelChange(activity, "u1", "12", "", "r1", "", "2", "", "", "", "", "", "", MiYuGame.LEVELCHANGE, 0, 3);
		MiYuGame.exitGame(activity, "u1", "12", "", "r1", "", "2", "", "", "", "", "", "", MiYuGame.EXITGAME, 0, 4);
		await(() -> MiYuServer.reports.size() == 5);
		int seen = 0;
		for (Map<String, String> report : MiYuServer.reports) {
			int action = Integer.parseInt(report.get("action"));
			seen |= 1 << action;
			// Action 1 is expected to report roleId NULL. Actions 1 and 2 are expected with server
			// s1, and the rest with 12.
			assertEquals(action == 1 ? "NULL" : "r1", report.get("roleId"));
			assertEquals(action < 3 ? "s1" : "12", report.get("serviceid"));
		}
		// Each report sets bit 1<<action. Five reports with actions 1 to 5 give 2+4+8+16+32 = 62 =
		// 0b111110, so each action appears exactly once.
		assertEquals(0b111110, seen);
		assertEquals("setRoleDate role=r1 name= level=1 server=1 serverName=", ShadowLog.getLogsForTag("WancmsSDK").get(0).msg);
		assertEquals("setRoleDate role=r1 name= level=2 server=12 serverName=", lastLog("WancmsSDK"));
	}

	@Test
	public void exitGameAsksFirstAndOnlyOkRecyclesAndCallsBack() {
		// getInstance caches one instance until recycle clears it, so a different instance later
		// proves recycle ran.
		WancmsSDKManager before = WancmsSDKManager.getInstance(activity);
		final boolean[] exited = {false};
		MiYuGame.exitGame(activity, () -> exited[0] = true);
		// Cancel closes the dialog without running the callback and leaves the channel instance in
		// place.
		assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing() || exited[0]);
		assertSame(before, WancmsSDKManager.getInstance(activity));

		MiYuGame.exitGame(activity, () -> exited[0] = true);
		// OK closes the dialog, runs the callback and recycles the channel.
		assertFalse(click(AlertDialog.BUTTON_POSITIVE).isShowing());
		assertTrue(exited[0]);
		assertNotSame(before, WancmsSDKManager.getInstance(activity));
	}
}
