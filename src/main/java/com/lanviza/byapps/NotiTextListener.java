/*
 * String callback for the notification receiver's requests, which forwards each reply body to
 * handleNotiText without reading it itself.
 */
package com.lanviza.byapps;

/**
 * Passes each result to handleNotiText.
 */
class NotiTextListener implements com.android.volley.Response.Listener<String> {
    final NotiReceiver receiver;

    NotiTextListener(NotiReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResponse(String result) {
        handleNotiText(result);
    }

    public void handleNotiText(String text) {
    }
}
