/*
 * Volley image callback that shows the push notification described by the stored intent with the
 * downloaded bitmap attached; it passes no RemoteMessage, so the notification data comes from the
 * intent.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

class NotiImageListener implements com.android.volley.Response.Listener<Bitmap> {
    final NotiReceiver receiver;
    private final Context context;
    private final Intent intent;

    NotiImageListener(NotiReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    public void showNotiImage(Bitmap bitmap) {
        AppUtils.showPushNotification(context, null, intent, bitmap);
    }

    @Override
    public void onResponse(Bitmap result) {
        showNotiImage(result);
    }
}
