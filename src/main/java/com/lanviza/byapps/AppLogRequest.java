/*
 * Builds the app log request and carries one cookie from each reply to the next request. The
 * constructor only keeps the fourteen per-device strings. Volley then reads getParams to build the
 * url-encoded body, getHeaders when it sends, and parseNetworkResponse on the reply before the
 * listener gets the text. The value stored under the key cookie by one reply is what getHeaders
 * adds to a later request.
 */
package com.lanviza.byapps;

import java.util.HashMap;
import java.util.Map;

/**
 * Form request for the app log sent at each start. It stores the response's Set-Cookie value and
 * sends the stored cookie back in its headers.
 */
class AppLogRequest extends com.android.volley.toolbox.StringRequest {
    final MainActivity activity;

    private final String appUid;
    private final String appGaid;
    private final String appLang;
    private final String appVer;
    private final String appRefer;
    private final String installer;
    private final String keyHash;
    private final String pushAgree;
    private final String deviceId;
    private final String appModel;
    private final String osVersion;
    private final String rewardId;
    private final String rewardType;
    private final String update;

    /**
     * The method, url and both listeners go to StringRequest; each remaining argument is kept as
     * given and sent by getParams under its own key.
     */
    AppLogRequest(
        MainActivity activity,
        int method,
        String url,
        com.android.volley.Response.Listener listener,
        com.android.volley.Response.ErrorListener errorListener,
        String appUid,
        String appGaid,
        String appLang,
        String appVer,
        String appRefer,
        String installer,
        String keyHash,
        String pushAgree,
        String deviceId,
        String appModel,
        String osVersion,
        String rewardId,
        String rewardType,
        String update
    ) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.appGaid = appGaid;
        this.appLang = appLang;
        this.appVer = appVer;
        this.appRefer = appRefer;
        this.installer = installer;
        this.keyHash = keyHash;
        this.pushAgree = pushAgree;
        this.deviceId = deviceId;
        this.appModel = appModel;
        this.osVersion = osVersion;
        this.rewardId = rewardId;
        this.rewardType = rewardType;
        this.update = update;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The one Set-Cookie value in Volley's header map is stored under cookie and replaces the
        // previous one, so each reply sets what the next request sends back.
        String cookie = response.headers.get("Set-Cookie");
        AppUtils.savePreferenceString(MainActivity.appContext, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        // The form content type matches the url-encoded body that Volley builds from getParams.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // An empty stored value means no reply has set a cookie yet, and then no Cookie header is
        // sent at all.
        if (!AppUtils.getStoredValue(MainActivity.appContext, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(MainActivity.appContext, "cookie"));
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        Map params = new HashMap();
        // app_id and app_os are fixed; every other key takes the matching constructor argument
        // unchanged.
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_gaid", appGaid);
        params.put("app_os", "android");
        params.put("app_lang", appLang);
        params.put("app_ver", appVer);
        params.put("app_refer", appRefer);
        params.put("app_installer", installer);
        params.put("app_keyhash", keyHash);
        params.put("push_agree", pushAgree);
        params.put("device_id", deviceId);
        params.put("app_model", appModel);
        params.put("app_osver", osVersion);
        params.put("reward_id", rewardId);
        params.put("reward_type", rewardType);
        params.put("update", update);
        return params;
    }
}
