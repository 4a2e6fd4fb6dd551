package com.lanviza.byapps;

import android.view.View;

/**
 * Shows the banner as a plain network image in place of the GIF view, on the UI thread.
 */
class GifFallbackRunnable implements Runnable {

	final PopBannerActivity activity;
	private final String url;

	GifFallbackRunnable(PopBannerActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		activity.gifImage.setVisibility(View.GONE);
		activity.bannerImage.setVisibility(View.VISIBLE);
		activity.bannerImage.setDefaultImageResId(R.drawable.pop_default);
		activity.bannerImage.setImageUrl(url,
				VolleyHelper.getInstance(activity.context)
						.getImageLoader());
	}
}
