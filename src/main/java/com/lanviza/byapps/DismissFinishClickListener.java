/*
 * Dismisses MainActivity.updateDialog and then finishes the activity, closing the screen that
 * showed the dialog.
 */
package com.lanviza.byapps;

import android.view.View;

class DismissFinishClickListener implements View.OnClickListener {
    final MainActivity activity;

    DismissFinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateDialog.dismiss();
        activity.finish();
    }
}
