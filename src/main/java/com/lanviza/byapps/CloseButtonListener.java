package com.lanviza.byapps;

import android.view.View;

/**
 * Top bar back/close button of the in-app window: closes it with its animation.
 */
class CloseButtonListener implements View.OnClickListener {

    final WebviewActivity activity;

    CloseButtonListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeWithAnimation();
    }
}
