/*
 * Finishes MainActivity, then dismisses its updateDialog; finish only requests teardown, so the
 * dismiss call still runs.
 */
package com.lanviza.byapps;

import android.view.View;

class FinishDialogClickListener implements View.OnClickListener {
    final MainActivity activity;

    FinishDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.updateDialog.dismiss();
    }
}
