package com.lanviza.byapps;

import android.view.View;

class KeyboardToggleClickListener implements View.OnClickListener {

	final LoginActivity activity;

	KeyboardToggleClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Shows or hides the keyboard image; the tapped button changes its own art.
		activity.toggleKeyboard(v);
	}

}
