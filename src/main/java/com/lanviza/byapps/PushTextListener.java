package com.lanviza.byapps;

/**
 * Casts each result to String before handing it to handlePushText.
 */
class PushTextListener implements com.android.volley.y {
    final MyFireBaseMessagingService service;

    PushTextListener(MyFireBaseMessagingService service) {
        this.service = service;
    }

    @Override
    public void a(Object result) {
        handlePushText((String) result);
    }

    public void handlePushText(String text) {
    }
}
