/*
 * Opens the pushed url in MainActivity, passing it as "openurl" with openType and checkIndex as
 * "openType" and "pushCheckIdx", then stops the push service and dismisses the banner.
 */
package com.lanviza.byapps;

import android.content.Intent;
import android.view.View;

class PushBannerOpenClickListener implements View.OnClickListener {

	final PushBannerActivity activity;
	private final String url;
	private final String openType;
	private final String checkIndex;

	PushBannerOpenClickListener(PushBannerActivity activity,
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

		// Retarget pushes pass 2 to stopPushService; every other openType passes 1.
		activity.stopPushService(openType.equals("retarget") ? 2 : 1);

		activity.dismiss();
	}

}
