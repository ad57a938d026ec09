package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in for Alipay's PayTask, which would reach Alipay's servers. It answers unpaid
 * ("6001", cancelled by the user) unless a test's own call to setPays(true) has set it to pay;
 * then it answers "9000" with the out_trade_no of the order string's biz_content.
 */
public class PayTask {
	private static boolean pays;

	/**
	 * The activity is ignored here, whereas Alipay's PayTask uses it to open its payment screen.
	 */
	public PayTask(Activity activity) {
	}

	public static void setPays(boolean willPay) {
		pays = willPay;
	}

	/**
	 * showLoading is ignored too.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		if (!pays) {
			return result;
		}
		try {
			String bizContent = Uri.parse("?" + orderInfo).getQueryParameter("biz_content");
			JSONObject response = new JSONObject();
			response.put("code", "10000");
			response.put("out_trade_no", new JSONObject(bizContent).getString("out_trade_no"));
			result.put("resultStatus", "9000");
			result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
		} catch (JSONException e) {
			result.put("resultStatus", "4000");
		}
		return result;
	}
}
