/*
 * Form-encoded Volley string request from the notification receiver with app_op retarget_push,
 * sending the app and user ids, the OS, the app version name and language, plus a send number. It
 * carries no cookie in either direction.
 */
package com.lanviza.byapps;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class RetargetPushRequest extends com.android.volley.toolbox.StringRequest {
    final NotiReceiver receiver;

    private final String appUid;
    private final Context context;
    private final String appLang;
    private final int sendNo;

    RetargetPushRequest(
        NotiReceiver receiver, 
        int method, 
        String url, 
        com.android.volley.Response.Listener listener, 
        com.android.volley.Response.ErrorListener errorListener, 
        String appUid, 
        Context context, 
        String appLang, 
        int sendNo
    ) {
        super(method, url, listener, errorListener);
        this.receiver = receiver;
        this.appUid = appUid;
        this.context = context;
        this.appLang = appLang;
        this.sendNo = sendNo;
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
        params.put("app_op", "retarget_push");
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_os", "android");
        // Read from the context at send time, when Volley calls getParams.
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("app_lang", appLang);
        // Form values are strings, so the int is concatenated onto an empty string; for example,
        // sendNo 3 is sent as "3".
        params.put("send_no", "" + sendNo);
        return params;
    }
}
