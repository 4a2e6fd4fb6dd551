/*
 * Dismisses the push banner activity on click, without opening anything or stopping the push
 * service.
 */
package com.lanviza.byapps;

import android.view.View;

class PushBannerCloseClickListener implements View.OnClickListener {

	final PushBannerActivity activity;

	PushBannerCloseClickListener(PushBannerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dismiss();
	}

}
