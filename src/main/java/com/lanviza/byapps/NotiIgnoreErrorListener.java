/*
 * Error callback for the notification receiver's requests; a failed request produces no
 * notification, log or retry.
 */
package com.lanviza.byapps;

class NotiIgnoreErrorListener implements com.android.volley.Response.ErrorListener {
    final NotiReceiver receiver;

    NotiIgnoreErrorListener(NotiReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
