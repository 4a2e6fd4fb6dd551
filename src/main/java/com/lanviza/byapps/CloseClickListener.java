package com.lanviza.byapps;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final LoginActivity activity;

	CloseClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Closes the login screen without logging in.
		activity.finishWithAnimation();
	}

}
