package com.lanviza.byapps;

/**
 * Error callback that takes no action, so a failed request is dropped.
 */
class IgnoreErrorListener2 implements com.android.volley.x {
    final MainActivity activity;

    IgnoreErrorListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.android.volley.ad error) {
    }
}
