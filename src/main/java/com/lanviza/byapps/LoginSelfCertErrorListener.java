package com.lanviza.byapps;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The login is already handed to the main web view, so a failed self cert only closes the screen.
 */
class LoginSelfCertErrorListener implements Response.ErrorListener {

    final LoginActivity activity;

    LoginSelfCertErrorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (activity.fromSettings) {
            SettingsActivity.loggedIn = true;
        }
        activity.finishWithAnimation();
    }
}
