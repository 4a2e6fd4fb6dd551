/*
 * Starts the login when its button is tapped, leaving all the work to the activity's attemptLogin.
 */
package com.lanviza.byapps;

import android.view.View;

class LoginClickListener implements View.OnClickListener {

	final LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.attemptLogin();
	}

}
