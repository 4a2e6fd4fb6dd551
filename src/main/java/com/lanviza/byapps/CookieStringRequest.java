/*
 * Sends a form-encoded Volley string request that keeps a session cookie across requests through a
 * stored preference. Each parsed response saves its Set-Cookie header under "cookie", and
 * getHeaders reads that stored value back for the next request, so requests share the cookie only
 * through that preference. The uid, lang, deviceId and memId given to the constructor only feed
 * the form fields built in getParams.
 */
package com.lanviza.byapps;

import java.util.HashMap;
import java.util.Map;

class CookieStringRequest extends com.android.volley.toolbox.StringRequest {

	final SettingsActivity activity;
	private final String uid;
	private final String lang;
	private final String deviceId;
	private final String memId;

	CookieStringRequest(SettingsActivity activity, int method,
			String url, com.android.volley.Response.Listener listener,
			com.android.volley.Response.ErrorListener errorListener, final String uid,
			final String lang, final String deviceId, final String memId) {
		super(method, url, listener, errorListener);

		this.activity = activity;
		this.uid = uid;
		this.lang = lang;
		this.deviceId = deviceId;
		this.memId = memId;

	}

	@Override
	protected com.android.volley.Response<String> parseNetworkResponse(
			final com.android.volley.NetworkResponse response) {
		// Runs on every parsed response, so the newest Set-Cookie value overwrites the stored one
		// before the body is parsed.
		final String cookie = response.headers.get("Set-Cookie");
		AppUtils.savePreferenceString(SettingsActivity.appContext, "cookie", cookie);
		return super.parseNetworkResponse(response);
	}

	@Override
	public Map getHeaders() {
		final Map headers = new HashMap();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		// An empty stored value means no cookie has been saved yet, so the Cookie header is left
		// out.
		if (!AppUtils.getStoredValue(SettingsActivity.appContext, "cookie").equals("")) {
			headers.put("Cookie",
					AppUtils.getStoredValue(SettingsActivity.appContext, "cookie"));
		}
		return headers;
	}

	@Override
	protected Map getParams() {
		final Map params = new HashMap();

		params.put("app_id", "YOUR_APP_ID");
		params.put("app_uid", uid);
		params.put("app_os", "android");
		params.put("app_lang", lang);
		params.put("app_ver",
				AppUtils.getAppVersionName(SettingsActivity.appContext));
		params.put("device_id", deviceId);
		params.put("mem_id", memId);

		return params;
	}
}
