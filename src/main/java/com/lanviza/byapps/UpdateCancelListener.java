/*
 * Click handler that only dismisses MainActivity.updateDialog, leaving the activity running and
 * opening no store page.
 */
package com.lanviza.byapps;

import android.view.View;

class UpdateCancelListener implements View.OnClickListener {
    final MainActivity activity;

    UpdateCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateDialog.dismiss();
    }
}
