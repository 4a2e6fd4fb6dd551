/*
 * Calls the notice activity's dismissNotice when the attached view is clicked.
 */
package com.lanviza.byapps;

import android.view.View;

class NoticeClickListener implements View.OnClickListener {

	final NoticeActivity activity;

	NoticeClickListener(NoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dismissNotice();
	}

}
