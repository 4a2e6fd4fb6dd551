package com.lanviza.byapps;

class VolleyErrorListener implements com.android.volley.Response.ErrorListener {

	final SettingsActivity activity;

	VolleyErrorListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {

	}

}
