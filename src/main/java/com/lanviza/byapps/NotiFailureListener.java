/*
 * Has the same effect as NotiErrorListener: on any VolleyError it shows the notification built
 * from the stored intent with a null bitmap, so the message appears without a picture.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.content.Intent;

class NotiFailureListener implements com.android.volley.Response.ErrorListener {
    final NotiReceiver receiver;
    private final Context context;
    private final Intent intent;

    NotiFailureListener(NotiReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        AppUtils.showPushNotification(context, null, intent, null);
    }
}
