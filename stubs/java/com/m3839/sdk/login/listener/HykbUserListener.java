package com.m3839.sdk.login.listener;

import com.m3839.sdk.login.bean.HykbUser;

/**
 * Stand-in for the login SDK's sign-in callback.
 */
public interface HykbUserListener {
	void onLoginSucceed(HykbUser user);

	void onSwitchUser(HykbUser user);

	void onLoginFailed(int code, String message);
}
