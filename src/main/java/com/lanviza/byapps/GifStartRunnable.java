package com.lanviza.byapps;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Shows the decoded GIF in its view on the UI thread and starts it when it is animated.
 */
class GifStartRunnable implements Runnable {

	final GifImageView view;
	private final Drawable drawable;

	GifStartRunnable(GifImageView view, Drawable drawable) {
		this.view = view;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		view.setImageDrawable(drawable);
		if (drawable instanceof Animatable) {
			((Animatable) drawable).start();
		}
	}
}
