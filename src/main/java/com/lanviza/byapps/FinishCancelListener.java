package com.lanviza.byapps;

import android.view.View;

/**
 * Dismisses the exit prompt and disarms it, so the next back asks again.
 */
class FinishCancelListener implements View.OnClickListener {
    final MainActivity activity;

    FinishCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.webView.isWindowOpen = false;
        activity.updateDialog.dismiss();
    }
}
