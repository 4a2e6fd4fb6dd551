/*
 * Dialog button handler that dismisses the dialog it belongs to, whichever button index i was
 * pressed, and then finishes MainActivity.
 */
package com.lanviza.byapps;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finish();
    }
}
