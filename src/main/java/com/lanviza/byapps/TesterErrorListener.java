/*
 * Error callback for the settings tester request. It takes no action, so a failure shows no toast.
 */
package com.lanviza.byapps;

class TesterErrorListener implements com.android.volley.Response.ErrorListener {

	final SettingsActivity activity;

	TesterErrorListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {

	}

}
