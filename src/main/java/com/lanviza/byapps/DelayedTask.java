package com.lanviza.byapps;

/**
 * Posted 300 ms after a tap on the version row: clears the tapped row's highlight, since that row
 * opens no other screen whose return would clear it.
 */
class DelayedTask implements Runnable {

	final SettingsActivity activity;

	DelayedTask(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.menuAdapter.setSelectedPosition(-1);
	}

}
