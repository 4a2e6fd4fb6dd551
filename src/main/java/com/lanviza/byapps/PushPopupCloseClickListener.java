/*
 * Dismisses the push popup activity on click; nothing is opened or recorded.
 */
package com.lanviza.byapps;

import android.view.View;

class PushPopupCloseClickListener implements View.OnClickListener {

	final PushPopupActivity activity;

	PushPopupCloseClickListener(PushPopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dismiss();
	}

}
