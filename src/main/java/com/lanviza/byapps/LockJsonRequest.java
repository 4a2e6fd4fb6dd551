/*
 * Volley request built by LockJsonLoader.load from values it reads from preferences. Volley asks
 * getHeaders and getParams when sending, and runs parseNetworkResponse on its worker thread before
 * the listener gets the body.
 */
package com.lanviza.byapps;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Form request with op "lock_banner" for the lock screen's banner list. It stores the response's
 * Set-Cookie value and sends the stored cookie back in its headers.
 */
class LockJsonRequest extends com.android.volley.toolbox.StringRequest {
	final Context context;

	private final String appUid;
	private final String appLang;
	private final String rewardId;
	private final String rewardType;

	LockJsonRequest(
		Context context,
		int method,
		String url,
		com.android.volley.Response.Listener<String> listener,
		com.android.volley.Response.ErrorListener errorListener,
		String appUid,
		String appLang,
		String rewardId,
		String rewardType
	) {
		super(method, url, listener, errorListener);
		this.context = context;
		this.appUid = appUid;
		this.appLang = appLang;
		this.rewardId = rewardId;
		this.rewardType = rewardType;
	}

	@Override
	protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		// Only one Set-Cookie value is read. It overwrites the stored "cookie", which
		// LoginCertRequest reads and writes as well.
		String cookie = response.headers.get("Set-Cookie");
		AppUtils.savePreferenceString(context, "cookie", cookie);
		return super.parseNetworkResponse(response);
	}

	@Override
	public Map getHeaders() {
		Map headers = new HashMap();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		// An empty stored value means no cookie yet, so no Cookie header is sent at all rather
		// than an empty one.
		if (!AppUtils.getStoredValue(context, "cookie").equals("")) {
			headers.put("Cookie", AppUtils.getStoredValue(context, "cookie"));
		}

		return headers;
	}

	@Override
	protected Map getParams() {
		Map params = new HashMap();
		params.put("op", "lock_banner");
		// Sent as given, with no lookup.
		params.put("app_id", "YOUR_APP_ID");
		params.put("app_uid", appUid);
		params.put("app_os", "android");
		params.put("app_lang", appLang);
		params.put("reward_id", rewardId);
		params.put("reward_type", rewardType);
		return params;
	}
}
