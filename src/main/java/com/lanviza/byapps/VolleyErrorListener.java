package com.lanviza.byapps;

class VolleyErrorListener implements com.android.volley.x {

	final SettingsActivity activity;

	VolleyErrorListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.android.volley.ad error) {

	}

}
