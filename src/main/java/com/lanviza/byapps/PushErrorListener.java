package com.lanviza.byapps;

import android.content.Context;

/**
 * If the image fails to load, the same notification is still shown, just without a bitmap.
 */
class PushErrorListener implements com.android.volley.x {
    final MyFireBaseMessagingService service;
    private final Context context;
    private final com.google.firebase.a.c message;

    PushErrorListener(MyFireBaseMessagingService service, Context context, com.google.firebase.a.c message) {
        this.service = service;
        this.context = context;
        this.message = message;
    }

    @Override
    public void a(com.android.volley.ad error) {
        AppUtils.showPushNotification(context, message, null, null);
    }
}
