package com.lanviza.byapps;

/**
 * Once the server has the push state, the notice topics follow it.
 */
class PushStateListener implements com.android.volley.Response.Listener<String> {
    final MainActivity activity;
    private final boolean pushEnable;

    PushStateListener(MainActivity activity, boolean pushEnable) {
        this.activity = activity;
        this.pushEnable = pushEnable;
    }

    @Override
    public void onResponse(String result) {
        activity.setNoticeSubscription(pushEnable);
    }
}
