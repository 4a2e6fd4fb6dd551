/*
 * Error callback for the messaging service's requests; any VolleyError is dropped with no
 * notification or log.
 */
package com.lanviza.byapps;

class PushIgnoreErrorListener implements com.android.volley.Response.ErrorListener {
    final MyFireBaseMessagingService service;

    PushIgnoreErrorListener(MyFireBaseMessagingService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
