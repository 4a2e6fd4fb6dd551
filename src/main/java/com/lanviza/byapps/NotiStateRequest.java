/*
 * Sends the push agreement state of this install together with the app, device and member ids and
 * the language, as a form body. The agreement is kept as a boolean and turned into text only when
 * Volley asks for the parameters, and the cookie is read in getHeaders before sending and replaced
 * in parseNetworkResponse after each reply, both under the same 'cookie' key.
 */
package com.lanviza.byapps;

import java.util.HashMap;
import java.util.Map;

/**
 * Form request with op "state", from the notification settings and the main screen's push
 * agreement. It stores and resends the cookie through the context that sends it.
 */
class NotiStateRequest extends com.android.volley.toolbox.StringRequest {
    /**
     * Any Context works here, despite the field name; only preferences are read and written
     * through it.
     */
    final android.content.Context activity;

    private final String appUid;
    private final String deviceId;
    private final boolean pushAgree;
    private final String memId;
    private final String appLang;

    NotiStateRequest(
        android.content.Context activity, 
        int method, 
        String url, 
        com.android.volley.Response.Listener listener, 
        com.android.volley.Response.ErrorListener errorListener, 
        String appUid, 
        String deviceId, 
        boolean pushAgree, 
        String memId, 
        String appLang
    ) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.deviceId = deviceId;
        this.pushAgree = pushAgree;
        this.memId = memId;
        this.appLang = appLang;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        String cookie = response.headers.get("Set-Cookie");
        // Runs on a Volley worker thread once a reply arrives; without a Set-Cookie header the
        // value passed is null. Because getHeaders reads the same key, a reply that replaces the
        // cookie changes what the next request sends.
        AppUtils.savePreferenceString(activity, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        if (!AppUtils.getStoredValue(activity, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(activity, "cookie"));
        }

        return headers;
    }

    @Override
    protected Map getParams() {
        Map params = new HashMap();
        params.put("op", "state");
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("device_id", deviceId);
        // The boolean goes out as text, for example pushAgree true sends push_agree=1 and false
        // sends push_agree=0.
        params.put("push_agree", pushAgree ? "1" : "0");
        params.put("mem_id", memId);
        params.put("app_os", "android");
        params.put("app_lang", appLang);

        return params;
    }
}
