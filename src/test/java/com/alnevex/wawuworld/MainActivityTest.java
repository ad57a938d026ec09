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
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GLSurfaceView.Renderer renderer;

	@Before
	public void resetOutsideState() {
		HykbLogin.releaseSDK();
		HykbLogin.placeAccount(null);
		PayTask.setPays(false);
		MainActivity.lastPayOrder = "";
	}

	// Starts the program on a data directory that holds storedVersion (null: none), as a first run.
	private void start(String storedVersion) throws Exception {
		if (storedVersion != null) {
			File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "GameMedia/version.xml");
			stored.getParentFile().mkdirs();
			Files.writeString(stored.toPath(), storedVersion + "\n");
		}
		MainActivity.assetsCopied = false;
		MainActivity.copyThread = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		if (MainActivity.copyThread != null) {
			MainActivity.copyThread.join();
			MainActivity.copyProgressThread.join();
		}
		idle();
		renderer = ReflectionHelpers.getField(MainActivity.mainView, "mRenderer");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}

	private static boolean logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	private static boolean engineGot(String start) {
		return logged("KQ", "engine: " + start);
	}

	@Test
	public void startShowsSplashOverGameAndInitsLogin() throws Exception {
		start(null);
		assertEquals(4, MainActivity.getRootLayout().getChildCount());
		assertSame(MainActivity.mainView, MainActivity.getRootLayout().getChildAt(0));
		assertSame(activity.splashView, MainActivity.getRootLayout().getChildAt(3));
		assertEquals(View.VISIBLE, activity.splashView.getVisibility());
		assertEquals(View.GONE, activity.inputView.getVisibility());
		assertEquals(View.INVISIBLE, GameContext.VIDEO_VIEW.getVisibility());
		assertSame(activity, GameContext.CONTEXT);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
		assertTrue(activity.sdkInitialized);
	}

	@Test
	public void engineStartsOnSurfaceAndFramesRunOnceAssetsAreCopied() throws Exception {
		start(null);
		renderer.onSurfaceCreated(null, null);
		assertTrue(engineGot("setRootPath " + MainActivity.getDataDirPath()));
		assertTrue(engineGot("init"));

		MainActivity.assetsCopied = false;
		renderer.onDrawFrame(null);
		assertFalse(engineGot("update"));

		View splash = activity.splashView;
		MainActivity.assetsCopied = true;
		renderer.onDrawFrame(null);
		assertTrue(engineGot("render"));
		idle();
		assertEquals(-1, MainActivity.getRootLayout().indexOfChild(splash));
	}
}
