/*
 * Click listener that dismisses the activity's messageDialog. The field is read at click time, so
 * the dialog must be set on the activity before any click.
 */
package com.lanviza.byapps;

import android.view.View;

/**
 * Closes the main screen's message dialog.
 */
class MessageDialogListener implements View.OnClickListener {
    final MainActivity activity;

    MessageDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.messageDialog.dismiss();
    }
}
