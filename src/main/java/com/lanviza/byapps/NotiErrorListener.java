/*
 * Volley error callback for the notification receiver that still shows the notification from the
 * stored intent, only without an image, so a failed request does not drop the notification.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.content.Intent;

class NotiErrorListener implements com.android.volley.Response.ErrorListener {
    final NotiReceiver receiver;
    private final Context context;
    private final Intent intent;

    NotiErrorListener(NotiReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        AppUtils.showPushNotification(context, null, intent, null);
    }
}
