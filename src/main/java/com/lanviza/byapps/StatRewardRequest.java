/*
 * Form-encoded reward request that also carries tracking data. Besides app_id, user id, language,
 * platform and app version, it sends reward_id, reward_type, the tracks string and one element of
 * statData. As in the other request classes, the response's Set-Cookie value is stored under key
 * cookie, and a non-empty stored value is replayed as the Cookie header.
 */
package com.lanviza.byapps;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class StatRewardRequest extends StringRequest {

    final ByappsWebView webView;
    private final String rewardType;
    private final String userId;
    private final String rewardId;
    private final String language;
    private final String tracks;
    /**
     * Only index 1 is sent, so the array needs at least two elements or getParams throws
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] statData;

    StatRewardRequest(ByappsWebView webView,
                             int method,
                             String url,
                             Response.Listener listener,
                             Response.ErrorListener errorListener,
                             String userId,
                             String language,
                             String rewardId,
                             String rewardType,
                             String tracks,
                             String[] statData
    ) {
        super(method, url, listener, errorListener);
        this.webView = webView;
        this.userId = userId;
        this.language = language;
        this.rewardId = rewardId;
        this.rewardType = rewardType;
        this.tracks = tracks;
        this.statData = statData;
    }
  
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The cookie is stored before the listener runs, replacing any earlier session value.
        String session = response.headers.get("Set-Cookie");
        AppUtils.savePreferenceString(webView.activity, "cookie", session);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // With an empty stored value, the request goes out with Content-Type only.
        if (!AppUtils.getStoredValue(webView.activity, "cookie") .equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(webView.activity, "cookie"));
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        Map params = new HashMap();
        params.put("app_id", "lanviza");
        params.put("app_uid", userId);
        params.put("app_lang", language);
        params.put("app_os", "android");
        params.put("app_ver", AppUtils.getAppVersionName(webView.activity));

        params.put("reward_id", rewardId);
        params.put("reward_type", rewardType);
        params.put("tarcks", tracks);
        params.put("stat_data", statData[1]);

        return params;
    }
    
}
