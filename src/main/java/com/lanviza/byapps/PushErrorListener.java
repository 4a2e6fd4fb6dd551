/*
 * Volley error callback for the messaging service that still shows the notification for the
 * received RemoteMessage, with no intent and no bitmap, so a failed request still produces a
 * notification, only without a picture.
 */
package com.lanviza.byapps;

import android.content.Context;

class PushErrorListener implements com.android.volley.Response.ErrorListener {
    final MyFireBaseMessagingService service;
    private final Context context;
    private final com.google.firebase.messaging.RemoteMessage message;

    PushErrorListener(MyFireBaseMessagingService service, Context context, com.google.firebase.messaging.RemoteMessage message) {
        this.service = service;
        this.context = context;
        this.message = message;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        AppUtils.showPushNotification(context, message, null, null);
    }
}
