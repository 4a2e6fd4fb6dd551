package com.lanviza.byapps;

/**
 * Error callback for NotiReceiver that discards every error.
 */
class NotiIgnoreErrorListener implements com.android.volley.x {
    final NotiReceiver receiver;

    NotiIgnoreErrorListener(NotiReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void a(com.android.volley.ad error) {
    }
}
