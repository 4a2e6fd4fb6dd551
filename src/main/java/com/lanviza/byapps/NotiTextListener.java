package com.lanviza.byapps;

/**
 * Casts each result to String and passes it to handleNotiText.
 */
class NotiTextListener implements com.android.volley.Response.Listener<String> {
    final NotiReceiver receiver;

    NotiTextListener(NotiReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResponse(String result) {
        handleNotiText((String) result);
    }

    public void handleNotiText(String text) {
    }
}
