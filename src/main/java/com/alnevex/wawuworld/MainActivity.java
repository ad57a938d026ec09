/*
 * Hosts a native game engine inside one Android activity. onCreate loads the native libraries and
 * stores itself in the static instance and appContext fields. initViews then builds a frame
 * holding the GL view, a hidden text input, a splash image and a video view. When the bundled
 * GameMedia/version.xml holds a higher number than the copy under the files directory, one thread
 * copies the GameMedia assets there while a second reports progress, and the volatile assetsCopied
 * flag holds back updateFrame until the copy is done. Static methods such as login, payMoney,
 * openUrl and shareToFriends forward to instance, so they must only be called after onCreate.
 * Payment, login and exit results go back to native code through ClientJNI, and uiHandler carries
 * work onto the main looper.
 */
package com.alnevex.wawuworld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.m3839.sdk.login.HykbLogin;
import com.m3839.sdk.login.bean.HykbUser;
import com.m3839.sdk.login.listener.HykbUserListener;
import com.m3839.sdk.login.listener.HykbV2InitListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import helper.CutoutModeHelper;
import helper.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

import core.PermissionRequester;

import compat.SelfPermissionChecker;

public class MainActivity extends Activity {
	public static final String logTag = "TAG";

	public KQEditText inputView = null;
	public ImageView splashView = null;
	public boolean engineReady = false;
	public boolean adEnabled = false;

	public String deviceId = "";

	public boolean pendingFlag = false;
	public int defaultTextSize = 18;

	public boolean payEnabled = true;
	public boolean sdkInitialized = false;

	/**
	 * Written by the copy thread and read by the progress thread and updateFrame; volatile so the
	 * polling loop sees the change without locking.
	 */
	public static volatile boolean assetsCopied;

	public static Thread copyProgressThread;
	public static Thread copyThread;

	public static ProgressDialog copyProgressDialog;

	public static final int REQUEST_WRITE_STORAGE = 1;

	/**
	 * Set in onCreate before initViews runs, and read by every static forwarder in this class.
	 */
	public static MainActivity instance;
	public static FrameLayout rootLayout;
	public static MainView mainView;
	/**
	 * Read by getSavePath and getDataDirPath, so those paths can only be built after onCreate has
	 * assigned it.
	 */
	public static Context appContext;
	/**
	 * Filled by readSdkVersion in onCreate, before the cutout and decor-fitting checks that
	 * compare against it.
	 */
	public static int sdkVersion;

	public static boolean isHaveAd() {
		return instance.hasAd();
	}

	public static boolean isPayEnable(int payWay) {
		return instance.isPayEnabled(payWay);
	}

	/**
	 * Holds the orderId of the last WeChat request; startPay writes it only when sendReq returns
	 * true.
	 */
	@SuppressWarnings("unused")
	public static String lastPayOrder = "";
	@SuppressWarnings("unused")
	public static final int REQUEST_CODE_ALT = 2;

	public IWXAPI wxApi;
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Bound to the main looper, so work posted from background threads runs on the UI thread.
	 * Message code 1 carries the result map of the Alipay payV2 call that startPay sends; any
	 * other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				@SuppressWarnings("rawtypes")
				PayResult payResult = new PayResult((Map) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Status "9000" reports code 0 to native code, with the out_trade_no from the
				// alipay_trade_app_pay_response object and the channel "ali". Any other status
				// reports code 3 with empty strings.
				if (TextUtils.equals(resultStatus, "9000")) {

					try {
						JSONObject jsonObj = new JSONObject(resultInfo);
						JSONObject alipayTradeAppPayResponse = jsonObj.getJSONObject("alipay_trade_app_pay_response");
						Object outTradeNo = alipayTradeAppPayResponse.get("out_trade_no");

						ClientJNI.rechargeResult(0, outTradeNo.toString(), "ali", "");

					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				} else {

					ClientJNI.rechargeResult(3, "", "", "");
				}
				break;

			}
		}

	};

	public static void requestStoragePermission(Activity activity) {
		// Runs only on API 23 and later. It asks with request code REQUEST_WRITE_STORAGE only when
		// the check does not report granted; exceptions from the check or the request are printed
		// and swallowed.
		if (Build.VERSION.SDK_INT >= 23) {
			int permission;
			try {
				permission = SelfPermissionChecker
						.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
				if (permission != PackageManager.PERMISSION_GRANTED) {
					String[] permList = { "android.permission.WRITE_EXTERNAL_STORAGE" };
					PermissionRequester.requestPermissions(activity, permList, REQUEST_WRITE_STORAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the app's external files directory when storage is mounted and the internal cache
	 * directory otherwise, and always ends the path with a slash.
	 */
	public static String getSavePath() {
		String sdcardState = Environment.getExternalStorageState();
		String sdcardPathDir = "";
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			sdcardPathDir = appContext.getExternalFilesDir("").toString();
			sdcardPathDir += "/";
		} else {
			sdcardPathDir = appContext.getCacheDir().toString();
			sdcardPathDir += "/";
		}
		return sdcardPathDir;
	}

	/**
	 * Builds the view tree. Children are added in the order GL view, input, splash, video, and the
	 * splash is then moved to the front so it covers the others until updateFrame removes it.
	 */
	public void initViews() {
		Log.d("KQ", "MainActivity init");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ViewGroup.LayoutParams mainViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(mainViewParams);

		ViewGroup.LayoutParams mainViewInputParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		inputView = new KQEditText(this);
		inputView.setLayoutParams(mainViewInputParams);
		mainView = new MainView(getApplication());
		mainView.setKQEditText(inputView);
		mainView.setMainViewRenderer(new MainRenderer(this));
		splashView = new ImageView(this);
		Bitmap bitmap = loadAssetBitmap("splash.png");
		splashView.setImageBitmap(bitmap);
		splashView.setBackgroundColor(Color.BLACK);

		// The video view's surface is set to draw on top of the window with an opaque pixel
		// format; it stays INVISIBLE until shown elsewhere.
		GameContext.VIDEO_VIEW = new VideoView(instance);
		GameContext.VIDEO_VIEW.setZOrderOnTop(true);
		GameContext.VIDEO_VIEW.getHolder().setFormat(PixelFormat.OPAQUE);

		rootLayout.addView(mainView);
		rootLayout.addView(inputView);
		rootLayout.addView(splashView);
		rootLayout.addView(GameContext.VIDEO_VIEW);

		inputView.setVisibility(View.GONE);
		GameContext.VIDEO_VIEW.setVisibility(View.INVISIBLE);

		rootLayout.bringChildToFront(splashView);

		setContentView(rootLayout);

		// Publishes the handler, asset manager and context in GameContext for code that has no
		// reference to this activity.
		GameContext.HANDLER = uiHandler;
		GameContext.ASSERTMGR = getApplication().getAssets();
		GameContext.CONTEXT = this;

		// With no newer bundled version the copy is skipped and assetsCopied is set here, which
		// lets updateFrame proceed at once.
		if (isAssetVersionNewer()) {
			showCopyProgress();
			startCopyTasks();
		} else {
			assetsCopied = true;
		}
		// initPlatformSdk repeats this check, so a failed or pending init here can be tried again
		// at login.
		if (!sdkInitialized) {
			initHykbSdk();
		}
	}

	public static void logGameInfo(String msg) {
		Log.d("KQ", msg);
	}

	/**
	 * Stores Build.VERSION.SDK_INT in the static sdkVersion and returns it.
	 */
	public int readSdkVersion() {
		int result = 0;
		try {
			sdkVersion = Build.VERSION.SDK_INT;
			result = sdkVersion;
		} catch (NumberFormatException e) {
			sdkVersion = 0;
			result = 0;
		}
		return result;
	}

	public static int getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * Points both the native root path and the writable path at the GameMedia copy under the files
	 * directory and hands over the asset manager. It then initialises the engine and passes this
	 * activity as its context. engineReady is set only at the end, so lifecycle callbacks and
	 * updateFrame skip native calls until this has completed.
	 */
	public void initEngine() {
		String path = getDataDirPath();

		ClientJNI.setRootPath(path);
		ClientJNI.setWriteablePath(path);
		ClientJNI.setAssetMgr(getApplication().getAssets());

		ClientJNI.init();
		ClientJNI.setNativeContext(this);
		Log.d("KQ", "init finish");
		engineReady = true;
	}

	// True when the bundled asset version is newer than the copy in the data directory
	public final boolean isAssetVersionNewer() {
		// Each version.xml holds one integer on its first line, and an empty file leaves the value
		// at 0. A missing data copy returns true at once. Example: data copy 3 and bundled 5 gives
		// 5 > 3, so a copy starts; equal values give false. An IOException zeroes the bundled
		// value, so the result is then false and no copy starts.
		int ver_in = 0;
		int ver_out = 0;
		String version_path = getDataDirPath() + "version.xml";
		File version_file = new File(version_path);
		try {
			if (!version_file.exists()) {
				return true;
			}

			InputStream inputStream = new FileInputStream(version_file);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String vstr = reader.readLine();
			if (vstr != null) {
				ver_out = Integer.parseInt(vstr);
			}
			inputStreamReader.close();

			Log.d("KQ", String.format("Out Version: %d", ver_out));

			inputStream = getAssets().open("GameMedia/version.xml");
			inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			vstr = reader.readLine();
			if (vstr != null) {
				ver_in = Integer.parseInt(vstr);
			}
			inputStream.close();

			Log.d("KQ", String.format("In Version: %d", ver_in));

		} catch (IOException e1) {
			ver_in = 0;
		}

		return ver_in > ver_out;
	}

	public static void copyAssets(MainActivity cxt, String assetDir, String dir) {

		cxt.copyAssetDir(assetDir, dir);
	}

	/**
	 * Copies one asset directory recursively into dir, which callers pass with a trailing slash. A
	 * listing failure returns without copying anything.
	 */
	public final void copyAssetDir(String assetDir, String dir) {

		Log.d("KQ", String.format("assetDir: %s, dataDir: %s", assetDir, dir));

		String[] files;
		try {
			files = getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		// A failed mkdirs is only logged, and copying carries on.
		File workingPath = new File(dir);

		if (!workingPath.exists()) {
			if (!workingPath.mkdirs()) {
				Log.e("KQ", String.format("CopyAssets: fail to makedir for %s", dir));
			}
		}

		int size = files.length;

		for (int i = 0; i < size; i++) {

			try {
				String fileName = files[i];
				// Any entry whose name has no dot is treated as a subdirectory. It is recursed
				// into with assetDir + "/" + name (just the name at the asset root) and dir + name
				// + "/". Every other entry is copied as a file.
				if (!fileName.contains(".")) {
					if (assetDir.length() == 0) {
						copyAssetDir(fileName, dir + fileName + "/");
					} else {
						copyAssetDir(assetDir + "/" + fileName, dir + fileName + "/");
					}

					continue;
				}
				InputStream in = null;
				if (0 != assetDir.length()) {
					in = getAssets().open(assetDir + "/" + fileName);
				} else {
					in = getAssets().open(fileName);
				}

				File outFile = new File(workingPath, fileName);
				// The stream below opens in append mode, so an existing file is deleted first;
				// each copy then starts from zero bytes instead of adding onto old content.
				if (outFile.exists() && outFile.isFile()) {
					outFile.delete();
				}

				OutputStream out = null;
				try {
					out = new FileOutputStream(outFile, true);

					// Copies in 1024-byte chunks until read reports the end of the stream.
					byte[] buf = new byte[1024];
					int len;

					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}
				Log.d("KQ", "Copy file: " + dir + fileName + " OK!");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns <filesDir>/GameMedia/ with a trailing slash. It serves both as the copy target and
	 * as the native root and writable path.
	 */
	public static String getDataDirPath() {
		String filesDir;
		filesDir = appContext.getFilesDir().toString();
		filesDir += "/GameMedia/";
		return filesDir;
	}

	public void startLoginThread() {

		// Runs the login flow off the UI thread.
		Thread loginThread = new Thread(new Runnable() {

			@Override
			public void run() {

				startLoginFlow(instance);

			}
		});

		loginThread.start();
	}

	/**
	 * First records the device id, registers WeChat, makes sure the login SDK init has been
	 * requested and starts crash reporting, then starts the login thread. loginHykb returns at
	 * once unless the init listener has already set sdkInitialized.
	 */
	public static void login() {
		instance.initPlatformSdk();
		instance.startLoginThread();
	}

	/**
	 * Releases the login SDK and then ends the whole process, so nothing after these calls runs.
	 */
	public static void logout() {
		Log.d("KQ", "logout");
		HykbLogin.releaseSDK();
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	public static void openUrl(final String url) {
		Log.d("KQ", url);
		Thread gotoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				instance.openBrowser(url);
			}
		});
		gotoThread.start();
	}

	public static void sdklogout() {
		Log.d("KQ", "sdklogout");
	}

	public void openBrowser(String url) {
		if (url == null || url.isEmpty()) {
			Log.e("openUrlReal", "Invalid URL: " + url);
			return;
		}

		String finalUrl = url;
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			finalUrl = "https://" + url;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));

		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Intent chooser = Intent.createChooser(intent, "Select a Browser");
			startActivity(chooser);
		}
	}

	/**
	 * Only pay types 0 and 1 do anything.
	 */
	public void startPay(final String orderInfo, final String orderId, final String transactionId, int payType) {
		// Nothing happens when payEnabled is false. Type 0 runs Alipay payV2 with its loading flag
		// true on a new thread and posts the result map to uiHandler as message 1. Type 1 builds a
		// WeChat PayReq from the JSON fields appid, partnerid, prepayid, noncestr, timestamp,
		// package and sign, and sends it on the UI thread.
		Log.d("KQ", "payResult");
		if (!payEnabled) {
			return;
		}
		if (payType == 0) {
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(MainActivity.this);
					// payV2 waits for the payment to finish before returning, which is why it runs
					// on its own thread rather than the main looper.
					Map<String, String> result = alipay.payV2(orderInfo, true);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					getUiHandler(MainActivity.this).sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
		if (payType == 1) {
			Runnable wechatPayRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(orderInfo);
						PayReq request = new PayReq();
						request.appId = json.getString("appid");
						request.partnerId = json.getString("partnerid");
						request.prepayId = json.getString("prepayid");
						request.nonceStr = json.getString("noncestr");
						request.timeStamp = json.getString("timestamp");
						request.packageValue = json.getString("package");
						request.sign = json.getString("sign");
						// wxApi is assigned in initWechatApi, which runs inside initPlatformSdk
						// during login.
						boolean wxApiResult = getWxApi(MainActivity.this).sendReq(request);
						if (wxApiResult) {
							lastPayOrder = orderId;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			uiHandler.post(wechatPayRunnable);
		}
	}

	public void onPayFinished(int result) {

	}

	public static void payMoneyFinish(int result) {
		instance.onPayFinished(result);
	}

	public static void payMoney(final String orderInfo, final String orderId, final String transactionId,
			int payType) {
		instance.startPay(orderInfo, orderId, transactionId, payType);
	}

	/**
	 * Returns the single payEnabled flag whatever payType is passed.
	 */
	public boolean isPayEnabled(int payType) {
		return payEnabled;
	}

	public boolean hasAd() {
		return adEnabled;
	}

	public static void playAd(int type) {
		instance.playAdInternal(type);
	}

	public void playAdInternal(final int type) {
		Log.d("KQ", "PlayAd");
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * API 30 and later hide the status and navigation bars through the insets controller and let a
	 * swipe show them briefly; older versions use the sticky immersive system UI flags. It is
	 * called from onCreate, onResume and on focus gain, so bars that the system shows get hidden
	 * again.
	 */
	public final void applyImmersiveMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);
			getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
			getWindow().getInsetsController().setSystemBarsBehavior(
					android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	/**
	 * Order matters here. instance and appContext are set before anything reads them, the native
	 * libraries load before any ClientJNI call, and sdkVersion is read before the cutout and decor
	 * checks. Short-edges cutout mode on API 28 and later lets content extend into the display
	 * cutout.
	 */
	@SuppressLint({ "NewApi", "MissingPermission" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("KQ", "MainActivity onCreate");
		super.onCreate(savedInstanceState);

		instance = this;
		appContext = this;
		readSdkVersion();
		System.loadLibrary("fmod");
		System.loadLibrary("fmodstudio");
		System.loadLibrary("Client");
		System.loadLibrary("c++_shared");
		if (sdkVersion >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			CutoutModeHelper.setLayoutInDisplayCutoutMode(lp,
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
			getWindow().setAttributes(lp);
		}
		if (sdkVersion >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);
		}
		initViews();

		applyImmersiveMode();
	}

	/**
	 * Switches on event.getKeyCode rather than the keyCode argument. Back hands exit confirmation
	 * to native code and returns false; other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("KQ", "onKeyDown: " + keyCode + event);
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			confirmExit();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Stops rendering through GameContext.CANRENDER and pauses native code, but only after
	 * initEngine has set engineReady.
	 */
	@Override
	public void onPause() {
		Log.d("KQ", "MainActivity onPause");
		super.onPause();
		if (!engineReady) {
			return;
		}
		GameContext.CANRENDER = false;

		ClientJNI.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Immersive mode is restored before the engineReady check, so it applies even before the
	 * engine starts. After that check, rendering is re-enabled, native code resumes and one frame
	 * is requested.
	 */
	@Override
	public void onResume() {
		Log.d("KQ", "MainActivity onResume");
		super.onResume();

		applyImmersiveMode();

		if (!engineReady) {
			return;
		}
		GameContext.CANRENDER = true;

		ClientJNI.onResume();

		if (mainView != null) {
			mainView.requestRender();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			applyImmersiveMode();
		}
	}

	/**
	 * Does nothing until the engine is initialised and the asset copy has finished, because the
	 * engine's root path is the copied GameMedia directory.
	 */
	public void updateFrame() {
		if (!engineReady || !assetsCopied) {
			return;
		}
		ClientJNI.update();
		ClientJNI.render();

		// Once native code reports the engine as inited, the splash is removed on the main looper
		// and the field is cleared. Frames after that post has run skip this block.
		if (splashView != null && ClientJNI.IsEngineInited()) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					getRootLayout().removeView(getSplashView(MainActivity.this));
					setSplashView(MainActivity.this, null);
				}
			});
		}
	}

	public final void confirmExit() {

		ClientJNI.exitConfirm();
	}

	/**
	 * Shown before the copy threads start. Progress is given in KB against a fixed maximum of
	 * 214552. The later setCancelable(false) overrides the earlier true, so the user cannot
	 * dismiss the dialog.
	 */
	public final void showCopyProgress() {
		copyProgressDialog = new ProgressDialog(instance, 0);
		copyProgressDialog.setCancelable(true);
		copyProgressDialog.setMax(214552);
		copyProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		copyProgressDialog.setMessage("正在资源拷贝，不消耗流量...");
		copyProgressDialog.setIcon(R.drawable.ic_launcher);
		copyProgressDialog.setTitle("数据资源拷贝\n");
		copyProgressDialog.setCancelable(false);
		copyProgressDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public static FrameLayout getRootLayout() {
		return rootLayout;
	}

	public static void verifyStoragePermissions() {
		instance.requestStoragePermissions();
	}

	public void requestStoragePermissions() {
		MainActivity.requestStoragePermission(this);
	}

	/**
	 * Returns null when the asset cannot be opened; the error is printed.
	 */
	public final Bitmap loadAssetBitmap(String fileName) {
		AssetManager am = getResources().getAssets();
		Bitmap bitmap = null;
		try {
			InputStream is = am.open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Starts the login SDK init, which completes through the listener. sdkInitialized becomes true
	 * only in onSucceed, and loginHykb requires that flag. A failure is only logged and leaves the
	 * flag false, so initPlatformSdk requests init again.
	 */
	public final void initHykbSdk() {
		HykbLogin.init(this, "YOUR_HYKB_GAME_ID", 0, new HykbV2InitListener() {
			@Override
			public void onSucceed() {
				Log.d("KQ", "onInitClick onInitSuccess");

				MainActivity.setSdkInitialized(MainActivity.this, true);
			}

			@Override
			public void onFailed(int code, String message) {
				Log.d("KQ", "onInitClick onInitError code:" + code + ",message:" + message);
			}
		});
	}

	public static boolean setSdkInitialized(MainActivity m, boolean b) {
		return m.sdkInitialized = b;
	}

	/**
	 * Needs sdkInitialized. With a user already signed in, it syncs the account directly.
	 * Otherwise it opens login and registers a listener whose success callback syncs the account;
	 * switching user and login failure do not sync.
	 */
	public final void loginHykb() {
		if (!sdkInitialized) {
			return;
		}
		HykbUser hykbUser = HykbLogin.getUser();
		if (hykbUser != null) {
			syncLoginAccount();
			return;
		}
		HykbLogin.login(this);
		HykbLogin.setUserListener(new HykbUserListener() {
			@Override
			public void onLoginSucceed(HykbUser user) {
				syncAccount(MainActivity.this);
			}

			@Override
			public void onSwitchUser(HykbUser user) {
			}

			@Override
			public void onLoginFailed(int code, String message) {
				Log.d("KQ", "onLoginClick onLoginFailed ,code:" + code + "，message:" + message);
			}
		});
	}

	public static void startLoginFlow(MainActivity m) {
		m.loginHykb();
	}

	public static void syncAccount(MainActivity m) {
		m.syncLoginAccount();
	}

	/**
	 * Hands the signed-in user's id and nickname to native code and then sets the verify flag
	 * there. It returns without doing anything when no user is signed in.
	 */
	public final void syncLoginAccount() {
		HykbUser hykbUser = HykbLogin.getUser();
		if (hykbUser == null) {
			return;
		}
		String userID = hykbUser.getUserId();
		String nickName = hykbUser.getNick();
		ClientJNI.setPlateformAccount(userID);
		ClientJNI.setPlateformName(nickName);
		ClientJNI.setIsVerifyAccount(0, true);
	}

	public final void logoutHykb() {
		HykbLogin.logout(this);
	}

	public static Handler getUiHandler(MainActivity m) {
		return m.uiHandler;
	}

	public void initPlatformSdk() {
		// Joins ANDROID_ID and Build.SERIAL with an underscore; for example, id abc123 and serial
		// XYZ give "abc123_XYZ".
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + Build.SERIAL;
		ClientJNI.setDeviceID(deviceId);

		initWechatApi();
		if (!sdkInitialized) {
			initHykbSdk();
		}

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

	}

	public final void initWechatApi() {
		// Creates the WeChat API with signature checking enabled and registers the app id;
		// startPay type 1 sends its requests through this object.
		wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
		wxApi.registerApp(WECHAT_APP_ID);
	}

	public static IWXAPI getWxApi(MainActivity m) {
		return m.wxApi;
	}


	public static void shareToFriends() {
		Log.d("KQ", "shareToFriends");
		// Names the screenshot after the current local time in the yyyy-MM-dd_HH-mm-ss pattern,
		// appended to the save path with a .png suffix; Locale.US keeps the digits ASCII.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
		String filename = df.format(new java.util.Date());
		String path = getSavePath();
		path += "/" + filename + ".png";
		mainView.takeScreenShot(path);
	}

	public static Thread getCopyProgressThread() {
		return copyProgressThread;
	}

	public static ProgressDialog getCopyProgressDialog() {
		return copyProgressDialog;
	}

	public static ImageView getSplashView(MainActivity m) {
		return m.splashView;
	}

	public static ImageView setSplashView(MainActivity m, ImageView v) {
		return m.splashView = v;
	}

	/**
	 * Sums file lengths recursively, and a missing directory counts as 0. Example: a folder with a
	 * 1000-byte file and a subfolder holding 24 bytes gives 1024.
	 */
	public long computeDirSize(File dir) {
		long dirSize = 0;
		if (!dir.exists()) {
			return 0;
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				dirSize += computeDirSize(files[i]);
			} else {
				dirSize += files[i].length();
			}
		}
		return dirSize;
	}

	/**
	 * Starts two threads that share assetsCopied. The copy thread copies GameMedia into the data
	 * directory and then sets the flag; the progress thread polls until it sees the flag.
	 */
	public final void startCopyTasks() {
		copyThread = new Thread() {
			@Override
			public void run() {
				// Skips the copy if the flag is already set. The flag is set after copying whether
				// or not individual files failed.
				if (!assetsCopied) {
					copyAssets(MainActivity.this, "GameMedia", getDataDirPath());
				}
				assetsCopied = true;
			}
		};
		copyThread.start();

		// Reports copy progress from the size of the data directory in KB
		copyProgressThread = new Thread() {
			@Override
			public void run() {
				while (!assetsCopied) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					File dir = new File(getDataDirPath());

					// The long byte count is cast to int and then divided to give KB for the
					// dialog; for example, 2,097,152 bytes gives 2048.
					int size = (int) computeDirSize(dir) / 1024;
					getCopyProgressDialog().setProgress(size);
				}

				// Runs once the flag is seen; cancelling the dialog also dismisses it.
				getCopyProgressDialog().cancel();
			}
		};
		copyProgressThread.start();
	}

}
