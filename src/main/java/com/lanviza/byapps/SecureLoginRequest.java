package com.lanviza.byapps;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The shop's secure login (cafe24), from the login screen and the auto login at launch: posts the
 * JSON login form as the body with the device's user agent. It shares the stored session cookie
 * with the other requests.
 */
class SecureLoginRequest extends StringRequest {

    final Context activity;
    private final String rawData;
    private final String agent;

    SecureLoginRequest(Context activity,
                             int method,
                             String url,
                             Response.Listener listener,
                             Response.ErrorListener errorListener,
                             String rawData,
                             String agent
    ) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.rawData = rawData;
        this.agent = agent;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String session = response.headers.get("Set-Cookie");
        AppUtils.savePreferenceString(activity, "cookie", session);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        if (agent != null) {
            headers.put("User-Agent", agent);
        }
        if (!AppUtils.getStoredValue(activity, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.getStoredValue(activity, "cookie"));
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            return rawData.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

}
