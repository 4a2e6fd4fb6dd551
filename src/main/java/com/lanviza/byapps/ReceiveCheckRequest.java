/*
 * Form-encoded Volley string request sent by the messaging service with app_op rvc, carrying the
 * given message type and index along with the app id, user id, OS, language and app version name.
 * Unlike the cookie-handling request classes, it neither sends nor stores a cookie, and its
 * headers carry only the content type.
 */
package com.lanviza.byapps;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class ReceiveCheckRequest extends com.android.volley.toolbox.StringRequest {
    final MyFireBaseMessagingService service;

    private final String appUid;
    private final Context context;
    private final String appLang;
    private final String msgType;
    private final String msgIdx;

    ReceiveCheckRequest(
        MyFireBaseMessagingService service, 
        int method, 
        String url, 
        com.android.volley.Response.Listener listener, 
        com.android.volley.Response.ErrorListener errorListener, 
        String appUid, 
        Context context, 
        String appLang, 
        String msgType, 
        String msgIdx
    ) {
        super(method, url, listener, errorListener);
        this.service = service;
        this.appUid = appUid;
        this.context = context;
        this.appLang = appLang;
        this.msgType = msgType;
        this.msgIdx = msgIdx;
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Map getParams() {
        Map params = new HashMap();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_op", "rvc");
        params.put("app_os", "android");
        // The version name is read from the context when Volley builds the body, not when the
        // request is constructed.
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("app_lang", appLang);
        params.put("msg_type", msgType);
        params.put("msg_idx", msgIdx);

        return params;
    }
}
