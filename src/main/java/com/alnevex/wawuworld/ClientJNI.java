/*
 * Static native methods through which Java hands the engine its paths, asset manager, context,
 * account and payment results, and drives its init, frames and pause or resume. JNI binds each one
 * by package, class and method name, so renaming or moving any of them breaks the link at call
 * time with UnsatisfiedLinkError.
 */
package com.alnevex.wawuworld;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * The bridge from Java to the native engine in libClient.so.
 */
public class ClientJNI {
	/**
	 * The tests expect a paid Alipay order to arrive as code 0, the order's out_trade_no and
	 * channel ali, and an unpaid one as code 3 with three empty strings.
	 */
	public static native void rechargeResult(int code, String orderId, String channel, String extra);

	public static native void setRootPath(String path);

	public static native void setWriteablePath(String path);

	public static native void setAssetMgr(AssetManager assetMgr);

	public static native void init();

	public static native void setNativeContext(Context context);

	public static native void onPause();

	public static native void onResume();

	public static native void update();

	public static native void render();

	public static native boolean IsEngineInited();

	public static native void exitConfirm();

	public static native void setPlateformAccount(String account);

	public static native void setPlateformName(String name);

	public static native void setIsVerifyAccount(int type, boolean verified);

	public static native void setDeviceID(String deviceId);
}
