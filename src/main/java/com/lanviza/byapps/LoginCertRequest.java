/*
 * The login step sent when the user submits the form. Volley posts the user id, the language and
 * the app version as form fields and passes the body to the listener it was given. The reply's
 * cookie goes under the same "cookie" key that the lock banner request uses, so whichever request
 * answers last sets the cookie both of them send.
 */
package com.lanviza.byapps;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded login cert request of the login screen. It shares the stored session cookie with
 * the other requests.
 */
class LoginCertRequest extends StringRequest {

    final LoginActivity activity;
    private final String userId;
    private final String language;

    LoginCertRequest(LoginActivity activity,
                             int method,
                             String url,
                             Response.Listener listener,
                             Response.ErrorListener errorListener,
                             String userId,
                             String language
    ) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.userId = userId;
        this.language = language;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Runs on Volley's worker thread before the listener. The value stored here is what
        // getHeaders reads for the next request.
        String session = response.headers.get("Set-Cookie");
        AppUtils.savePreferenceString(activity, "cookie", session);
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
        params.put("app_id", "lanviza");
        params.put("app_uid", userId);
        params.put("app_os", "android");
        params.put("app_lang", language);
        // The version name is read when Volley builds the body, not when the request is made.
        params.put("app_ver", AppUtils.getAppVersionName(activity));
        return params;
    }

}
