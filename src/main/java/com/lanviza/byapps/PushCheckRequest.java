/*
 * Volley form request reporting an opened push message. It sends the app identifiers, the message
 * index and the reward fields. It stores and sends the session cookie through
 * MainActivity.appContext, so it shares that cookie with the other requests.
 */
package com.lanviza.byapps;

import java.util.HashMap;
import java.util.Map;

/**
 * Form request reporting that a push message was opened. It stores the response's Set-Cookie
 * value and sends the stored cookie back in its headers.
 */
class PushCheckRequest extends com.android.volley.toolbox.StringRequest {
    final MainActivity activity;

    /**
     * Caller-supplied values copied into the form by getParams. Each is sent exactly as given.
     */
    private final String appUid;
    private final String appLang;
    private final String msgIdx;
    private final String rewardId;
    private final String rewardType;

    PushCheckRequest(
        MainActivity activity,
        int method,
        String url,
        com.android.volley.Response.Listener listener,
        com.android.volley.Response.ErrorListener errorListener,
        String appUid,
        String appLang,
        String msgIdx,
        String rewardId,
        String rewardType
    ) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.appLang = appLang;
        this.msgIdx = msgIdx;
        this.rewardId = rewardId;
        this.rewardType = rewardType;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        String cookie = response.headers.get("Set-Cookie");
        // The cookie goes into the application-wide context, not the activity given here, so it
        // lands where the other requests read it.
        AppUtils.savePreferenceString(MainActivity.appContext, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The Cookie header is sent only when a non-empty cookie is stored.
        if (!AppUtils.getStoredValue(MainActivity.appContext, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(MainActivity.appContext, "cookie"));
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        // A new map is built on each call, so it always reflects the current app version.
        Map params = new HashMap();
        // app_id and app_os are fixed for every report. Only app_ver, read from the installed
        // package, varies between builds.
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_os", "android");
        params.put("app_ver", AppUtils.getAppVersionName(activity));
        params.put("app_lang", appLang);
        params.put("msg_idx", msgIdx);
        params.put("reward_id", rewardId);
        params.put("reward_type", rewardType);
        return params;
    }
}
