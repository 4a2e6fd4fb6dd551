/*
 * Volley success callback for the pop-up click log. It reads the first entry of the reply's result
 * array and passes that entry's message to MainActivity.showMessage.
 */
package com.lanviza.byapps;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the pop-up click log reply: on code "1" its message, if any, is shown.
 */
class PopLogListener implements com.android.volley.Response.Listener<String> {
    final MainActivity activity;

    PopLogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jInfo = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            // Code must be exactly "1", and msg must be present and non-empty. optString yields ""
            // for a missing key, so a reply without msg shows nothing.
            if (jInfo.getString("code").equals("1") && !jInfo.optString("msg").equals("")) {
                // Only msg_pop "1" passes true. Any other or missing value passes false.
                activity.showMessage(jInfo.getString("msg"), jInfo.optString("msg_pop").equals("1"));
            }
        } catch (JSONException e) {
            // Non-JSON text, a missing result or code, or an empty array is only logged.
            e.printStackTrace();
        }
    }
}
