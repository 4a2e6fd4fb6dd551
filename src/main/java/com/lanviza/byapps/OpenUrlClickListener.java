package com.lanviza.byapps;

import android.content.Intent;
import android.view.View;

/**
 * "Check now" on the message popup: the main screen opens the pushed URL, with openType and
 * pushCheckIdx passed along, and the popup closes.
 */
class OpenUrlClickListener implements View.OnClickListener {

	final ShowMSGActivity activity;

	OpenUrlClickListener(ShowMSGActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("openurl", activity.openUrl);
		intent.putExtra("openType", activity.openType);
		intent.putExtra("pushCheckIdx", activity.pushCheckIdx);
		activity.startActivity(intent);

		activity.dialog.dismiss();
		activity.finish();
	}

}
