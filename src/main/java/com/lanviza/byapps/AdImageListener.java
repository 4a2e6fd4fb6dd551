/*
 * Volley image callback that hands each downloaded bitmap to MainActivity.saveSplashImage, so the
 * activity decides how the splash image is stored.
 */
package com.lanviza.byapps;

import android.graphics.Bitmap;

class AdImageListener implements com.android.volley.Response.Listener<Bitmap> {
    final MainActivity activity;

    AdImageListener(MainActivity activity) {
        this.activity = activity;
    }

    public void showBitmap(Bitmap bitmap) {
        activity.saveSplashImage(bitmap);
    }

    @Override
    public void onResponse(Bitmap result) {
        showBitmap(result);
    }
}
