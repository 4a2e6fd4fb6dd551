/*
 * Reads the JSON reply of a settings request and shows the first "result" entry's "msg" as a short
 * toast when that entry has both "code" and "msg". Malformed JSON, a missing "result" or an empty
 * array throws JSONException, which is only printed, so no toast appears.
 */
package com.lanviza.byapps;

import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TesterResponseListener implements com.android.volley.Response.Listener<String> {

	final SettingsActivity activity;

	TesterResponseListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

	public void handleResponse(final String response) {
		try {
			JSONArray jsonArray = new JSONObject(response)
					.getJSONArray("result");
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject.has("code") && jsonObject.has("msg")) {
				Toast.makeText(SettingsActivity.appContext, jsonObject.getString("msg"),
						Toast.LENGTH_SHORT).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
