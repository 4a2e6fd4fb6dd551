/*
 * Posts a reward event as form fields: app_id, user id, platform, language, app version, reward_id
 * and reward_type. parseNetworkResponse saves each response's Set-Cookie value under key cookie
 * before the listener gets the body. getHeaders reads that same key when Volley builds a later
 * request and adds Cookie only when the value is not empty.
 */
package com.lanviza.byapps;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class RewardRequest extends StringRequest {

    final ByappsWebView webView;
    private final String rewardType;
    private final String userId;
    private final String rewardId;
    private final String language;

    RewardRequest(ByappsWebView webView,
                             int method,
                             String url,
                             Response.Listener listener,
                             Response.ErrorListener errorListener,
                             String userId,
                             String language,
                             String rewardId,
                             String rewardType
    ) {
        super(method, url, listener, errorListener);
        this.webView = webView;
        this.userId = userId;
        this.language = language;
        this.rewardId = rewardId;
        this.rewardType = rewardType;
    }
  
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Saving happens on every response, so an earlier session value is overwritten even when
        // the header is missing.
        String session = response.headers.get("Set-Cookie");
        AppUtils.savePreferenceString(webView.activity, "cookie", session);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        if (!AppUtils.getStoredValue(webView.activity, "cookie") .equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(webView.activity, "cookie"));
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        // Volley reads these fields only when it builds a request body, as for POST; a GET request
        // does not send them.
        Map params = new HashMap();
        params.put("app_id", "lanviza");
        params.put("app_uid", userId);
        params.put("app_os", "android");
        params.put("app_lang", language);
        params.put("app_ver", AppUtils.getAppVersionName(webView.activity));
        params.put("reward_id", rewardId);
        params.put("reward_type", rewardType);
        return params;
    }
    
}
