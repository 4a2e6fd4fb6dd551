/*
 * Content observer that, on every change notification, records the current display rotation on the
 * application and then reapplies the screen orientation to currentActivity, which must be non-null
 * whenever a change can arrive.
 */
package com.lanviza.byapps;

import android.database.ContentObserver;
import android.os.Handler;

class OrientationObserver extends ContentObserver {
    final ByappsApplication application;

    OrientationObserver(ByappsApplication application, Handler handler) {
        super(handler);
        this.application = application;
    }

    @Override
    public void onChange(boolean selfChange) {
        application.displayRotation = application.currentActivity.getWindowManager().getDefaultDisplay().getRotation();
        AppUtils.applyScreenOrientation(application.currentActivity);
    }
}
