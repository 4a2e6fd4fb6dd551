/*
 * Volley image callback for the messaging service: once the bitmap arrives it shows the
 * notification for the stored RemoteMessage with that image, passing a null intent so the message
 * itself supplies the content.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.graphics.Bitmap;

class PushImageListener implements com.android.volley.Response.Listener<Bitmap> {
    final MyFireBaseMessagingService service;
    private final Context context;
    private final com.google.firebase.messaging.RemoteMessage message;

    PushImageListener(MyFireBaseMessagingService service, Context context, com.google.firebase.messaging.RemoteMessage message) {
        this.service = service;
        this.context = context;
        this.message = message;
    }

    public void showPushImage(Bitmap bitmap) {
        AppUtils.showPushNotification(context, message, null, bitmap);
    }

    @Override
    public void onResponse(Bitmap result) {
        showPushImage(result);
    }
}
