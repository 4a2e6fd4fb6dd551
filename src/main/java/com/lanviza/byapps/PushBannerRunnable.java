/*
 * Runnable that builds an intent for PushBannerService from the pushed message's fields and starts
 * that service. Extras use the keys openurl, imgurl, openType, textColor and pushCheckIdx, the
 * same keys PushReceiver and the popup listeners read back.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts PushBannerService with the pushed message, the same way the main screen starts it for
 * the reminder banner.
 */
class PushBannerRunnable implements Runnable {

	private final Context context;
	private final String msg;
	private final String url;
	private final String img;
	private final String type;
	private final String textColor;
	private final String idx;

	PushBannerRunnable(Context context, String msg, String url, String img, String type, String textColor, String idx) {
		this.context = context;
		this.msg = msg;
		this.url = url;
		this.img = img;
		this.type = type;
		this.textColor = textColor;
		this.idx = idx;
	}

	@Override
	public void run() {
		// Constructor names differ from the keys: url goes under openurl, img under imgurl, type
		// under openType and idx under pushCheckIdx.
		Intent intent = new Intent(context, PushBannerService.class);
		intent.putExtra("msg", msg);
		intent.putExtra("openurl", url);
		intent.putExtra("imgurl", img);
		intent.putExtra("openType", type);
		intent.putExtra("textColor", textColor);
		intent.putExtra("pushCheckIdx", idx);

		// From API 26, background service starts are restricted, so the foreground variant is
		// used. The service must then call startForeground within the platform's time limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}
}
