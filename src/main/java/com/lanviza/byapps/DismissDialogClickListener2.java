package com.lanviza.byapps;

import android.view.View;

/**
 * Only dismisses the update dialog; the activity keeps running.
 */
class DismissDialogClickListener2 implements View.OnClickListener {
    final MainActivity activity;

    DismissDialogClickListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateDialog.dismiss();
    }
}
