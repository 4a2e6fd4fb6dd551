package com.lanviza.byapps;

import android.view.View;

/**
 * Closes the message popup without opening its URL.
 */
class MessageDismissClickListener implements View.OnClickListener {

	final ShowMSGActivity activity;

	MessageDismissClickListener(ShowMSGActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.finish();
	}

}
