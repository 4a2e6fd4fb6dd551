/*
 * Click handler that closes NotiSettingsActivity through its closeWithAnimation method instead of
 * a plain finish call.
 */
package com.lanviza.byapps;

import android.view.View;

class NotiSettingsCloseClickListener implements View.OnClickListener {
    final NotiSettingsActivity activity;

    NotiSettingsCloseClickListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.closeWithAnimation();
    }
}
