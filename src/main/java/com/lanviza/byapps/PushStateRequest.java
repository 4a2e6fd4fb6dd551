package com.lanviza.byapps;

import java.util.HashMap;
import java.util.Map;

/**
 * Form request with op "state" reporting the push agreement from the main screen. It stores the
 * response's Set-Cookie value and sends the stored cookie back in its headers.
 */
class PushStateRequest extends com.android.volley.toolbox.StringRequest {
    final MainActivity activity;

    private final String appUid;
    private final String deviceId;
    private final boolean pushAgree;
    private final String memId;
    private final String appLang;

    PushStateRequest(
        MainActivity activity,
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
        String cookie = (String) response.headers.get("Set-Cookie");
        AppUtils.savePreferenceString(MainActivity.appContext, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        if (!AppUtils.getStoredValue(MainActivity.appContext, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(MainActivity.appContext, "cookie"));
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
        params.put("push_agree", pushAgree ? "1" : "0");
        params.put("mem_id", memId);
        params.put("app_os", "android");
        params.put("app_lang", appLang);
        return params;
    }
}
