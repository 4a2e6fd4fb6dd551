package com.lanviza.byapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by PushBannerService for one pushed message. When the screen turns on while the app
 * is not in the foreground, the message is shown as a PushBannerActivity.
 */
class PushReceiver extends BroadcastReceiver {

	final PushBannerService service;
	private final String msg;
	private final String url;
	private final String img;
	private final String openType;
	private final String textColor;
	private final String pushCheckIdx;

	PushReceiver(PushBannerService service, String msg, String url, String img, String openType, String textColor, String pushCheckIdx) {
		this.service = service;
		this.msg = msg;
		this.url = url;
		this.img = img;
		this.openType = openType;
		this.textColor = textColor;
		this.pushCheckIdx = pushCheckIdx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && !PushBannerService.isInForeground(service)) {
			Intent banner = new Intent(service, PushBannerActivity.class);
			banner.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			banner.putExtra("msg", msg);
			banner.putExtra("openurl", url);
			banner.putExtra("imgurl", img);
			banner.putExtra("openType", openType);
			banner.putExtra("textColor", textColor);
			banner.putExtra("pushCheckIdx", pushCheckIdx);
			service.startActivity(banner);
		}
	}
}
