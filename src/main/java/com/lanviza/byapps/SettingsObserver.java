package com.lanviza.byapps;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Main screen's watch on the rotation setting: keeps the display's rotation and re-applies the
 * orientation.
 */
class SettingsObserver extends ContentObserver {
    final MainActivity activity;

    SettingsObserver(MainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        ((ByappsApplication) activity.getApplication()).displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        AppUtils.applyScreenOrientation(activity);
    }
}
