/*
 * Click listener bound to a SettingsActivity. It holds the activity passed in and hands every
 * click to closeSettings.
 */
package com.lanviza.byapps;

import android.view.View;

class SettingsCloseClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsCloseClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any click closes the settings screen.
		activity.closeSettings();

	}

}
