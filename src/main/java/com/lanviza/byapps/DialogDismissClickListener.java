/*
 * Closes the settings activity's updateDialog on any click on the view this listener is attached
 * to.
 */
package com.lanviza.byapps;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	DialogDismissClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.updateDialog.dismiss();

	}

}
