/*
 * Volley image callback for the notification receiver: once the large image arrives, it shows the
 * push notification built from the stored intent with that bitmap attached, passing a null
 * RemoteMessage.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

class NotiBigImageListener implements com.android.volley.Response.Listener<Bitmap> {
    final NotiReceiver receiver;
    private final Context context;
    private final Intent intent;

    NotiBigImageListener(NotiReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    public void showNotiBigImage(Bitmap bitmap) {
        AppUtils.showPushNotification(context, null, intent, bitmap);
    }

    @Override
    public void onResponse(Bitmap result) {
        showNotiBigImage(result);
    }
}
