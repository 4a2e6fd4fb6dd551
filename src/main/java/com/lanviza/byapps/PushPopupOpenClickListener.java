/*
 * Opens the pushed url in MainActivity, passing it as "openurl" with openType and checkIndex as
 * "openType" and "pushCheckIdx", then dismisses the popup. Unlike the banner's open handler, it
 * does not stop the push service.
 */
package com.lanviza.byapps;

import android.content.Intent;
import android.view.View;

class PushPopupOpenClickListener implements View.OnClickListener {

	final PushPopupActivity activity;
	private final String url;
	private final String openType;
	private final String checkIndex;

	PushPopupOpenClickListener(PushPopupActivity activity,
			String url, String openType, String checkIndex) {
		this.activity = activity;
		this.url = url;
		this.openType = openType;
		this.checkIndex = checkIndex;
	}

	@Override
	public void onClick(View v) {

		final Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("openurl", url);
		intent.putExtra("openType", openType);
		intent.putExtra("pushCheckIdx", checkIndex);
		activity.startActivity(intent);

		activity.dismiss();
	}

}
