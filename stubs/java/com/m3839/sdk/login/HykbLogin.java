package com.m3839.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.m3839.sdk.login.bean.HykbUser;
import com.m3839.sdk.login.listener.HykbUserListener;
import com.m3839.sdk.login.listener.HykbV2InitListener;

/**
 * Stand-in for the login SDK, which is not to be had here. There is no sign-in screen: login
 * signs in the account that a run or a test placed with placeAccount, else it fails. Answers
 * reach the listeners on the main looper, as the SDK's do.
 */
public class HykbLogin {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static HykbUser placedAccount;
	private static HykbUser user;
	private static HykbUserListener userListener;

	public static void placeAccount(HykbUser account) {
		placedAccount = account;
	}

	/**
	 * gameId and orientation are ignored here and onFailed is never called, whereas the SDK's init
	 * can report failure through onFailed.
	 */
	public static void init(Context context, String gameId, int orientation, final HykbV2InitListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSucceed();
			}
		});
	}

	public static void setUserListener(HykbUserListener listener) {
		userListener = listener;
	}

	public static void login(Activity activity) {
		final HykbUser account = placedAccount;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// As behind a sign-in screen, the answer waits until the game has set its listener
				if (userListener == null) {
					mainHandler.post(this);
					return;
				}
				if (account == null) {
					userListener.onLoginFailed(1001, "no account to sign in");
					return;
				}
				user = account;
				userListener.onLoginSucceed(account);
			}
		});
	}

	public static HykbUser getUser() {
		return user;
	}

	public static void logout(Activity activity) {
		user = null;
	}

	public static void releaseSDK() {
		user = null;
	}
}
