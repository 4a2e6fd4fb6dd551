/*
 * Form-encoded Volley string request for the notification settings screen whose operation name
 * comes from the caller through op, unlike the request classes that fix op themselves. It sends
 * the app, user and device ids, the push agreement, the member id and the language, with
 * push_agree passed on as the string given. The session cookie is read from and written to the
 * 'cookie' preference through the static NotiSettingsActivity.activeContext, so that context must
 * be set before Volley sends the request or parses its reply.
 */
package com.lanviza.byapps;

import java.util.HashMap;
import java.util.Map;

class NotiSettingsRequest extends com.android.volley.toolbox.StringRequest {
    final NotiSettingsActivity activity;

    private final String appUid;
    private final String deviceId;
    private final String op;
    private final String pushAgree;
    private final String memId;
    private final String appLang;

    NotiSettingsRequest(
        NotiSettingsActivity activity, 
        int method, 
        String url, 
        com.android.volley.Response.Listener listener, 
        com.android.volley.Response.ErrorListener errorListener, 
        String appUid, 
        String deviceId, 
        String op, 
        String pushAgree, 
        String memId, 
        String appLang
    ) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.deviceId = deviceId;
        this.op = op;
        this.pushAgree = pushAgree;
        this.memId = memId;
        this.appLang = appLang;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        String cookie = response.headers.get("Set-Cookie");
        // parseNetworkResponse runs on a Volley worker thread, so the static context is read
        // there; a reply without a Set-Cookie header passes null.
        AppUtils.savePreferenceString(NotiSettingsActivity.activeContext, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // Only a non-empty stored cookie is sent back.
        if (!AppUtils.getStoredValue(NotiSettingsActivity.activeContext, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(NotiSettingsActivity.activeContext, "cookie"));
        }

        return headers;
    }

    @Override
    protected Map getParams() {
        Map params = new HashMap();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("device_id", deviceId);
        params.put("op", op);
        params.put("push_agree", pushAgree);
        params.put("mem_id", memId);
        params.put("app_os", "android");
        params.put("app_lang", appLang);

        return params;
    }
}
