/*
 * String callback for the messaging service's requests; onResponse holds no logic of its own and
 * passes on the whole reply body.
 */
package com.lanviza.byapps;

/**
 * Hands each result to handlePushText.
 */
class PushTextListener implements com.android.volley.Response.Listener<String> {
    final MyFireBaseMessagingService service;

    PushTextListener(MyFireBaseMessagingService service) {
        this.service = service;
    }

    @Override
    public void onResponse(String result) {
        handlePushText(result);
    }

    public void handlePushText(String text) {
    }
}
