package com.lanviza.byapps;

/**
 * Puts the drag button at its resting place, centred across the screen at its laid-out height, and
 * lets it be dragged from then on. Run once the button is laid out, and after each drop that hits
 * neither target.
 */
class DragButtonSetup implements Runnable {

	final LockScreenActivity activity;

	DragButtonSetup(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.dragButton.setX(activity.centerX - activity.dragButton.getWidth() / 2);
		activity.dragButton.setY(activity.dragButton.getTop());
		activity.isReady = true;
	}
}
