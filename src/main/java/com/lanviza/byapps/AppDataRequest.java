/*
 * Sends a form-encoded request with the user id, language, platform, app version and a
 * caller-supplied app_data string under a fixed app_id. Volley calls getHeaders and getParams
 * while performing the request. It calls parseNetworkResponse before the listener sees the body,
 * and that step saves the response's Set-Cookie value so later requests can send it back as
 * Cookie.
 */
package com.lanviza.byapps;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class AppDataRequest extends StringRequest {

    /**
     * Its activity is the context for reading and writing the stored cookie and for the version
     * name.
     */
    final ByappsWebView webView;

    private final String userId;
    private final String language;
    private final String appData;

    AppDataRequest(ByappsWebView webView,
                             int method,
                             String url,
                             Response.Listener listener,
                             Response.ErrorListener errorListener,
                             String userId,
                             String language,
                             String appData
    ) {
        super(method, url, listener, errorListener);
        this.webView = webView;
        this.userId = userId;
        this.language = language;
        this.appData = appData;
    }
  
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // This runs before the listener is called, so the value under key cookie is already
        // replaced when onResponse runs; StringRequest then decodes the body unchanged.
        String session = response.headers.get("Set-Cookie");
        AppUtils.savePreferenceString(webView.activity, "cookie", session);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // An empty stored value is the no-cookie case, and then only Content-Type is sent.
        if (!AppUtils.getStoredValue(webView.activity, "cookie").equals("")) {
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
        params.put("app_data", appData);

        return params;
    }
    
}
