package com.lanviza.byapps;

/**
 * Casts each result to String before handing it to handlePushText.
 */
class PushTextListener implements com.android.volley.Response.Listener<String> {
    final MyFireBaseMessagingService service;

    PushTextListener(MyFireBaseMessagingService service) {
        this.service = service;
    }

    @Override
    public void onResponse(String result) {
        handlePushText((String) result);
    }

    public void handlePushText(String text) {
    }
}
