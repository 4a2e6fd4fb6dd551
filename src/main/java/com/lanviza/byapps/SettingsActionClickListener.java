package com.lanviza.byapps;

import android.view.View;

class SettingsActionClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsActionClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any click closes the settings screen.
		activity.closeSettings();

	}

}
