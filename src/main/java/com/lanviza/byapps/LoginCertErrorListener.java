package com.lanviza.byapps;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed login step closes the progress and shows the network error, leaving the form open.
 */
class LoginCertErrorListener implements Response.ErrorListener {

    final LoginActivity activity;

    LoginCertErrorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }
}
