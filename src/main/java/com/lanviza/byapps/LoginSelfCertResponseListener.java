package com.lanviza.byapps;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the self cert reply after a login: on code "1" the point count is stored, a message is
 * shown, and the login screen closes whatever the reply.
 */
class LoginSelfCertResponseListener implements Response.Listener<String> {

    final LoginActivity activity;
    private final SharedPreferences sharedpreferences;

    LoginSelfCertResponseListener(LoginActivity activity, SharedPreferences sharedpreferences) {
        this.activity = activity;
        this.sharedpreferences = sharedpreferences;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jobject = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            if (jobject.getString("code").equals("1")) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("apppoint", Integer.parseInt(jobject.getString("app_point")));
                editor.commit();
            }
            if (!jobject.optString("msg").equals("")) {
                Toast.makeText(LoginActivity.appContext, jobject.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Settings shows the logout row and the points once it is back in front.
        if (activity.fromSettings) {
            SettingsActivity.loggedIn = true;
        }
        activity.finishWithAnimation();
    }
}
