/*
 * Volley success callback for the opened-push report. From the first result entry it may raise the
 * stored apppoint and then shows msg, if present, through MainActivity.showMessage.
 */
package com.lanviza.byapps;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the opened-push check reply: on code "1" a higher point count is stored and the
 * reply's message shown.
 */
class PushCheckListener implements com.android.volley.Response.Listener<String> {
    final MainActivity activity;
    /**
     * Preferences that hold apppoint. The caller supplies them, so this listener writes wherever
     * the caller reads.
     */
    private final SharedPreferences pref;

    PushCheckListener(MainActivity activity, SharedPreferences pref) {
        this.activity = activity;
        this.pref = pref;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jInfo = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            if (jInfo.getString("code").equals("1")) {
                // The point is only ever raised. Example: stored 120 with reply "150" stores 150,
                // while reply "100" leaves 120. A missing or empty point skips the update.
                if (!jInfo.optString("point").equals("") && pref.getInt("apppoint", 0) < Integer.parseInt(jInfo.getString("point"))) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("apppoint", Integer.parseInt(jInfo.getString("point")));
                    // commit writes synchronously, so apppoint is updated before the message is
                    // shown.
                    editor.commit();
                }
                if (!jInfo.optString("msg").equals("")) {
                    // msg_pop "1" selects the popup form. Any other value passes false.
                    activity.showMessage(jInfo.getString("msg"), jInfo.optString("msg_pop").equals("1"));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, a missing result or code, or an empty array is logged, and neither
            // the point nor the message is touched.
            e.printStackTrace();
        }
    }
}
