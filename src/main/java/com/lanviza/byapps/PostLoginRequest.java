/*
 * Volley string request that posts the login fields the caller built as a form body. Headers are
 * built from the stored "cookie" preference. The response's Set-Cookie value overwrites that
 * preference before the body reaches the listener.
 */
package com.lanviza.byapps;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded login post into the shop's site; the fields come ready from the caller. It shares
 * the stored session cookie with the other requests.
 */
class PostLoginRequest extends StringRequest {

    final LoginActivity activity;
    /**
     * Field name to value, sent unchanged as the form body.
     */
    private final Map params;

    PostLoginRequest(LoginActivity activity,
                             int method,
                             String url,
                             Response.Listener listener,
                             Response.ErrorListener errorListener,
                             Map params
    ) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.params = params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // This runs before the listener gets the body, so a follow-up request reads the new
        // cookie.
        String session = response.headers.get("Set-Cookie");
        AppUtils.savePreferenceString(activity, "cookie", session);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // A Cookie header is added only when a non-empty cookie is stored, so the first request of
        // a session goes without one.
        if (!AppUtils.getStoredValue(activity, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(activity, "cookie"));
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        // StringRequest form-encodes this map into the body, in UTF-8 unless the params encoding
        // is changed.
        return params;
    }

}
