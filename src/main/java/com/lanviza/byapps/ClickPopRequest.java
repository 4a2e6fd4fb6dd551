/*
 * Form-encoded Volley string request with op click_pop that sends the user id, language, item
 * index and reward details, along with a fixed app id and the OS. Volley calls getHeaders and
 * getParams when it sends the request, and calls parseNetworkResponse on a worker thread when a
 * reply arrives. The cookie stored from one reply is sent as the Cookie header on later requests,
 * through the 'cookie' preference that the other cookie-handling request classes also read and
 * write.
 */
package com.lanviza.byapps;

import java.util.HashMap;
import java.util.Map;

class ClickPopRequest extends com.android.volley.toolbox.StringRequest {
    final MainActivity activity;

    private final String appUid;
    private final String appLang;
    private final String idx;
    private final String rewardId;
    private final String rewardType;

    ClickPopRequest(
        MainActivity activity, 
        int method, 
        String url, 
        com.android.volley.Response.Listener listener, 
        com.android.volley.Response.ErrorListener errorListener, 
        String appUid, 
        String appLang, 
        String idx, 
        String rewardId, 
        String rewardType
    ) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.appLang = appLang;
        this.idx = idx;
        this.rewardId = rewardId;
        this.rewardType = rewardType;
    }

    // Keeps the session cookie from the response for later requests
    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        String cookie = response.headers.get("Set-Cookie");
        // The header value is stored as it arrives, so a reply without Set-Cookie passes null here
        // and replaces whatever cookie was stored before.
        AppUtils.savePreferenceString(MainActivity.appContext, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // The Cookie header is added only when a non-empty cookie has been stored, so the first
        // request goes out without one.
        if (!AppUtils.getStoredValue(MainActivity.appContext, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(MainActivity.appContext, "cookie"));
        }

        return headers;
    }

    @Override
    protected Map getParams() {
        Map params = new HashMap();
        params.put("op", "click_pop");
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_os", "android");
        params.put("app_lang", appLang);
        params.put("idx", idx);
        params.put("reward_id", rewardId);
        params.put("reward_type", rewardType);
        return params;
    }
}
