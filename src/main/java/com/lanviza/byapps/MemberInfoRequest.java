/*
 * Form-encoded request that sends the user id, language, platform, app version, member_id and
 * mem_type under a fixed app_id. parseNetworkResponse saves each response's Set-Cookie value under
 * key cookie. getHeaders reads that key when Volley builds the next request, so every response's
 * session replaces the previous one before later calls go out.
 */
package com.lanviza.byapps;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class MemberInfoRequest extends StringRequest {

    final ByappsWebView webView; 
    private final String memberType;
    private final String userId;
    private final String memberId;
    private final String language;

    /**
     * The arguments take memberId before memberType, while the fields are declared in the other
     * order, so callers must follow this parameter list.
     */
    MemberInfoRequest(ByappsWebView webView,
                             int method,
                             String url,
                             Response.Listener listener,
                             Response.ErrorListener errorListener,
                             String userId,
                             String language,
                             String memberId,
                             String memberType
    ) {
        super(method, url, listener, errorListener);
        this.webView = webView;
        this.userId = userId;
        this.language = language;
        this.memberId = memberId;
        this.memberType = memberType;
    }
  
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // A response without Set-Cookie yields null here, and that null is what is passed on for
        // storage.
        String session = response.headers.get("Set-Cookie");
        AppUtils.savePreferenceString(webView.activity, "cookie", session);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The stored value is sent as Cookie only when it is not the empty string.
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
        params.put("app_os", "android");
        params.put("app_lang", language);
        params.put("app_ver", AppUtils.getAppVersionName(webView.activity));
        params.put("member_id", memberId);
        params.put("mem_type", memberType);
        return params;
    }
    
}
