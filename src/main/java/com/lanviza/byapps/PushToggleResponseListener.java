/*
 * Response callback for a push setting toggle: a non-empty reply stores the requested value
 * locally and shows the reply text. The stored key is 'ps_' plus the given key, and the boolean
 * saved is true only when value is exactly "1", so any other string stores false.
 */
package com.lanviza.byapps;

import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class PushToggleResponseListener implements com.android.volley.Response.Listener<String> {
    final NotiSettingsActivity activity;
    private final SharedPreferences preferences;
    private final String key;
    private final String value;

    PushToggleResponseListener(NotiSettingsActivity activity, SharedPreferences prefs, String key, String value) {
        this.activity = activity;
        this.preferences = prefs;
        this.key = key;
        this.value = value;
    }

    @Override
    public void onResponse(String result) {
        applyPushToggle(result);
    }

    public void applyPushToggle(String response) {
        // An empty body leaves the stored flag unchanged and shows nothing; for example, key
        // 'event' with value '1' stores ps_event=true only after a non-empty reply.
        if (!response.equals("")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ps_" + key, value.equals("1"));
            editor.commit();

            try {
                // The body is URL-decoded and shown as a short toast.
                String query = URLDecoder.decode(response, "utf-8");
                Toast.makeText(NotiSettingsActivity.activeContext, query, Toast.LENGTH_SHORT).show();
            } catch (UnsupportedEncodingException ex) {
            }
        }
    }
}
