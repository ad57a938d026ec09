/*
 * Robolectric tests of MainActivity that start it on a prepared data directory and check its
 * layout, asset copy, engine calls, lifecycle, URL opening, sharing, permissions, login and Alipay
 * and WeChat payments. Engine calls are observed as KQ log lines beginning "engine: ", and the
 * login and payment SDK classes are steered through their static setters, which is why
 * resetOutsideState clears that state before each test. Work posted to the main looper only runs
 * when idle() drains it, and results from other threads are awaited by polling with waitFor.
 */
package com.alnevex.wawuworld;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alipay.sdk.app.PayTask;
import com.m3839.sdk.login.HykbLogin;
import com.m3839.sdk.login.bean.HykbUser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set anew by every start(); renderer is MainView's GL renderer, whose callbacks the tests
	 * call by hand.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GLSurfaceView.Renderer renderer;

	/**
	 * HykbLogin, PayTask and lastPayOrder keep static state between tests, so without this a
	 * signed-in user or setPays(true) left by one test would change another's result.
	 */
	@Before
	public void resetOutsideState() {
		HykbLogin.releaseSDK();
		HykbLogin.placeAccount(null);
		PayTask.setPays(false);
		MainActivity.lastPayOrder = "";
	}

	// Starts the program on a data directory that holds storedVersion (null: none), as a first run.
	private void start(String storedVersion) throws Exception {
		// GameMedia/version.xml under the files directory holds the asset version last copied; a
		// copy is expected only when the bundled version (1 here) is newer.
		if (storedVersion != null) {
			File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "GameMedia/version.xml");
			stored.getParentFile().mkdirs();
			Files.writeString(stored.toPath(), storedVersion + "\n");
		}
		// Both are static; resetting them makes setup start a fresh copy and keeps the join below
		// from waiting on a thread from an earlier start.
		MainActivity.assetsCopied = false;
		MainActivity.copyThread = null;
		// setup() runs create, start, postCreate, resume and visible, so the activity is fully
		// resumed on return.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Joining before idle() means everything the copy posted is already queued when the looper
		// drains.
		if (MainActivity.copyThread != null) {
			MainActivity.copyThread.join();
			MainActivity.copyProgressThread.join();
		}
		idle();
		renderer = ReflectionHelpers.getField(MainActivity.mainView, "mRenderer");
	}

	/**
	 * Robolectric's main looper is paused, so posted runnables, such as HykbLogin's answers, run
	 * only here.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// Polls every 10 ms and drains the main looper before each check, so a condition fed by
		// posted or background work can turn true; 500 ms gives at most about 50 checks before
		// false is returned.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}

	private static boolean logged(String tag, String start) {
		// Matches by prefix over everything logged under the tag since the last ShadowLog.clear(),
		// so an earlier step's line still counts until the log is cleared.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	private static boolean engineGot(String start) {
		// Engine calls are logged as "engine: " plus the method and its space-separated arguments,
		// as in "setIsVerifyAccount 0 true".
		return logged("KQ", "engine: " + start);
	}

	@Test
	public void startShowsSplashOverGameAndInitsLogin() throws Exception {
		start(null);
		// Four children are expected, with mainView at index 0 and the splash at index 3; later
		// children draw on top, so the splash covers the game.
		assertEquals(4, MainActivity.getRootLayout().getChildCount());
		assertSame(MainActivity.mainView, MainActivity.getRootLayout().getChildAt(0));
		assertSame(activity.splashView, MainActivity.getRootLayout().getChildAt(3));
		assertEquals(View.VISIBLE, activity.splashView.getVisibility());
		assertEquals(View.GONE, activity.inputView.getVisibility());
		assertEquals(View.INVISIBLE, GameContext.VIDEO_VIEW.getVisibility());
		assertSame(activity, GameContext.CONTEXT);
		// The window is expected to lay out into the cutout area on the short edges.
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
		// True at this point because start() drained the looper, where HykbLogin.init posts its
		// onSucceed.
		assertTrue(activity.sdkInitialized);
	}

	@Test
	public void firstRunCopiesAssetsOnlyWhenBundledVersionIsNewer() throws Exception {
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "GameMedia/version.xml");
		start(null);
		// A first start with no stored version is expected to copy and record the bundled version
		// 1.
		assertEquals("1", Files.readString(stored.toPath()).trim());
		// The copy's progress dialog is expected to be the latest dialog and to be dismissed once
		// the copy ends.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertSame(MainActivity.copyProgressDialog, dialog);
		assertFalse(dialog.isShowing());

		// Clearing the log leaves only this start's lines for the "Copy file" check.
		ShadowLog.clear();
		// Equal stored and bundled versions skip the copy but still mark the assets as copied.
		start("1");
		assertFalse(logged("KQ", "Copy file"));
		assertTrue(MainActivity.assetsCopied);

		// The older stored version 0 is expected to cause a copy and to be replaced by 1.
		start("0");
		assertTrue(logged("KQ", "Copy file"));
		assertEquals("1", Files.readString(stored.toPath()).trim());

		// While the copy waits on the asset list, the progress poller sees an empty data directory
		stored.delete();
		MainActivity.assetsCopied = false;
		// While the test holds the AssetManager's monitor, the copy thread is expected to be
		// BLOCKED, that is waiting to enter a monitor; the 300 ms sleep gives it time to get
		// there.
		synchronized (activity.getResources().getAssets()) {
			activity.startCopyTasks();
			Thread.sleep(300);
			assertEquals(Thread.State.BLOCKED, MainActivity.copyThread.getState());
			assertTrue(stored.getParentFile().isDirectory());
		}
		// Joined only after the monitor is released, so the copy can finish and no thread outlives
		// the test.
		MainActivity.copyThread.join();
		MainActivity.copyProgressThread.join();
	}

	@Test
	public void engineStartsOnSurfaceAndFramesRunOnceAssetsAreCopied() throws Exception {
		start(null);
		// Called by hand in place of a GL thread; the engine is expected to get the data directory
		// as its root path and then init.
		renderer.onSurfaceCreated(null, null);
		assertTrue(engineGot("setRootPath " + MainActivity.getDataDirPath()));
		assertTrue(engineGot("init"));

		// With assets not marked as copied, a frame must not reach the engine's update.
		MainActivity.assetsCopied = false;
		renderer.onDrawFrame(null);
		assertFalse(engineGot("update"));

		View splash = activity.splashView;
		// Once assets are copied, a frame is expected to render and to post the splash's removal,
		// which only runs at idle().
		MainActivity.assetsCopied = true;
		renderer.onDrawFrame(null);
		assertTrue(engineGot("render"));
		idle();
		// indexOfChild gives -1 once the splash is no longer a child of the root layout.
		assertEquals(-1, MainActivity.getRootLayout().indexOfChild(splash));
	}

	@Test
	public void pauseAndResumeReachTheEngineOnceItIsReady() throws Exception {
		start(null);
		// Before the engine has started, pause is expected not to reach it.
		controller.pause();
		assertFalse(engineGot("onPause"));
		controller.resume();

		// Starting the engine through the renderer makes the next pause reach it and clear
		// CANRENDER.
		renderer.onSurfaceCreated(null, null);
		controller.pause();
		assertTrue(engineGot("onPause"));
		assertFalse(GameContext.CANRENDER);
		// Clearing the log makes sure any update line checked below could only come from the frame
		// that follows.
		ShadowLog.clear();
		renderer.onDrawFrame(null);
		assertFalse(engineGot("update"));

		controller.resume();
		assertTrue(engineGot("onResume"));
		assertTrue(GameContext.CANRENDER);
	}

	@Test
	public void backKeyAsksTheEngineToConfirmExit() throws Exception {
		start(null);
		// onKeyDown is expected to return false for both keys, and only the back key reaches
		// exitConfirm.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(engineGot("exitConfirm"));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(engineGot("exitConfirm"));
	}

	private Intent opened(String url) throws Exception {
		MainActivity.openUrl(url);
		// The start may come from posted or background work, so it is polled for up to 5 s.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Nothing resolves a VIEW intent here, so the browser is picked through a chooser.
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		// EXTRA_INTENT is the VIEW intent that the chooser offers; its data string is the URL.
		return intent.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void openUrlViewsItWithHttpsAddedWhereNoSchemeIsGiven() throws Exception {
		start(null);
		assertEquals("https://example.com/a", opened("example.com/a").getDataString());
		assertEquals("http://x.org", opened("http://x.org").getDataString());

		// An empty URL is expected to be logged as invalid under the openUrlReal tag and to start
		// nothing.
		MainActivity.openUrl("");
		assertTrue(waitFor(() -> logged("openUrlReal", "Invalid URL"), 5000));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareWritesADatedPngUnderSavePath() throws Exception {
		start(null);
		// getSavePath ends with "/", and its directory is expected to hold only the new file, as
		// list()[0] is checked.
		File dir = new File(MainActivity.getSavePath());
		MainActivity.shareToFriends();
		assertTrue(waitFor(() -> dir.list().length > 0, 5000));
		// The name is expected to follow yyyy-MM-dd_HH-mm-ss.png: a four-digit year, then two
		// digits for each other field.
		assertTrue(dir.list()[0].matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.png"));
	}

	@Test
	public void storagePermissionIsAskedOnlyWhenNotGranted() throws Exception {
		start(null);
		// Without the grant, WRITE_EXTERNAL_STORAGE is expected as the first permission asked for.
		MainActivity.verifyStoragePermissions();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// A fresh start gives a new activity with no requests recorded, so a null last request
		// shows none was made after the grant.
		start(null);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity.verifyStoragePermissions();
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void engineQueriesAnswerAsWritten() throws Exception {
		start(null);
		// isPayEnable(1) concerns type 1, which payMoney treats as a WeChat order in the tests
		// below, and no ads are expected.
		assertEquals(35, MainActivity.getSdkVersion());
		assertTrue(MainActivity.getSavePath().endsWith("/"));
		assertEquals(activity.getFilesDir() + "/GameMedia/", MainActivity.getDataDirPath());
		assertTrue(MainActivity.isPayEnable(1));
		assertFalse(MainActivity.isHaveAd());
	}

	@Test
	public void loginPushesThePlacedAccountToTheEngine() throws Exception {
		start(null);
		// HykbLogin.login answers with the placed account, or fails when none is placed.
		HykbLogin.placeAccount(new HykbUser("u1", "Nick"));
		MainActivity.login();
		// The answer comes through the main looper, so it is awaited; the device ID is then
		// expected to begin with ANDROID_ID followed by an underscore.
		assertTrue(waitFor(() -> engineGot("setIsVerifyAccount 0 true"), 5000));
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		assertTrue(engineGot("setDeviceID " + androidId + "_"));
		assertTrue(engineGot("setPlateformAccount u1"));
		assertTrue(engineGot("setPlateformName Nick"));
		// Login is also expected to create the WeChat API object.
		assertTrue(activity.wxApi != null);

		// A user already signed in is synced without a new login, which would fail now.
		HykbLogin.placeAccount(null);
		ShadowLog.clear();
		MainActivity.login();
		assertTrue(waitFor(() -> engineGot("setPlateformAccount u1"), 5000));
	}

	@Test
	public void loginWithNoAccountIsOnlyLogged() throws Exception {
		start(null);
		MainActivity.login();
		// The failure is only logged under KQ; no account reaches the engine.
		assertTrue(waitFor(() -> logged("KQ", "onLoginClick onLoginFailed"), 5000));
		assertFalse(engineGot("setPlateformAccount"));
	}

	@Test
	public void logoutReleasesTheSdkAndEndsTheProcess() throws Exception {
		start(null);
		HykbLogin.placeAccount(new HykbUser("u1", "Nick"));
		MainActivity.login();
		// getUser turns non-null only once the posted login answer has run.
		assertTrue(waitFor(() -> HykbLogin.getUser() != null, 5000));
		SecurityManager before = System.getSecurityManager();
		// Throwing from checkExit turns System.exit into an exception the test can catch, and the
		// empty checkPermission allows all else, including putting back the old manager; on Java
		// 18 and later setSecurityManager throws UnsupportedOperationException unless
		// java.security.manager=allow is set.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			MainActivity.logout();
			fail("no exit");
		} catch (SecurityException e) {
			// logout is expected to end with System.exit(0).
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The user is expected to be cleared, and ShadowProcess records the kill of this process
		// instead of carrying it out.
		assertNull(HykbLogin.getUser());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void alipayResultReachesTheEngine() throws Exception {
		start(null);
		// biz_content is URL-encoded JSON, whose out_trade_no PayTask echoes back when it pays.
		String order = "app_id=1&biz_content=" + URLEncoder.encode("{\"out_trade_no\":\"T100\"}", "UTF-8");
		// Type 0 is an Alipay order; PayTask answers 6001 by default, and the engine is expected
		// to get code 3 with three empty strings, hence the trailing spaces.
		MainActivity.payMoney(order, "t1", "t0", 0);
		assertTrue(waitFor(() -> engineGot("rechargeResult 3   "), 5000));

		// Now PayTask answers 9000 with out_trade_no T100, expected to reach the engine as code 0,
		// T100, channel ali and an empty extra.
		PayTask.setPays(true);
		MainActivity.payMoney(order, "t1", "t0", 0);
		assertTrue(waitFor(() -> engineGot("rechargeResult 0 T100 ali "), 5000));

		ShadowLog.clear();
		// With payEnabled false the order is expected to be dropped, so no rechargeResult appears
		// within 500 ms.
		activity.payEnabled = false;
		MainActivity.payMoney(order, "t1", "t0", 0);
		assertFalse(waitFor(() -> engineGot("rechargeResult"), 500));
	}

	@Test
	public void wechatPayIsRecordedOnlyWhenTheApiAcceptsIt() throws Exception {
		start(null);
		// login creates wxApi; idle runs what it posted.
		MainActivity.login();
		idle();
		String json = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n1\","
				+ "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}";
		// The API that login made is expected not to take the request here, so lastPayOrder stays
		// empty.
		MainActivity.payMoney(json, "order1", "", 1);
		idle();
		assertEquals("", MainActivity.lastPayOrder);

		List<PayReq> sent = new ArrayList<PayReq>();
		// The proxy records each sendReq and answers true, which is what List.add returns; every
		// other method answers false.
		activity.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, method, args) -> method.getName().equals("sendReq") && sent.add((PayReq) args[0]));
		// JSON without sign is expected to be rejected before sendReq is called.
		MainActivity.payMoney(json.replace(",\"sign\":\"s1\"", ""), "order2", "", 1);
		idle();
		assertTrue(sent.isEmpty());

		// The full JSON is expected to be mapped field by field onto PayReq, with package going to
		// packageValue, and the order recorded once sendReq accepts it.
		MainActivity.payMoney(json, "order1", "", 1);
		idle();
		assertEquals("order1", MainActivity.lastPayOrder);
		PayReq req = sent.get(0);
		assertEquals("wx1 p1 pp1 n1 1700000000 Sign=WXPay s1", String.join(" ", req.appId, req.partnerId, req.prepayId,
				req.nonceStr, req.timeStamp, req.packageValue, req.sign));
	}
}
