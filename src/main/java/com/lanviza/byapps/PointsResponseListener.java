/*
 * Handles a points reply. It closes the progress dialog, reads the first result entry and, when
 * code is "1", raises the stored apppoint to the returned point and shows any non-empty msg.
 * Stored points only grow here, because a smaller server value leaves the preference unchanged.
 */
package com.lanviza.byapps;

import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PointsResponseListener implements Response.Listener<String> {

    final ByappsWebView webView;
    private final SharedPreferences sharedpreferences;

    PointsResponseListener(ByappsWebView webView, SharedPreferences sharedpreferences) {
        this.webView = webView;
        this.sharedpreferences = sharedpreferences;
    }

    @Override
    public void onResponse(String response) {
        if (webView.progressDialog.isShowing()) {
            webView.progressDialog.dismiss();
        }

        JSONObject Jobject;
        JSONArray resultsArray;
        String code;

        try {
            Jobject = new JSONObject(response);
            resultsArray = Jobject.getJSONArray("result");
            Jobject = resultsArray.getJSONObject(0);

            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Defaults to 0 when no points have been stored yet.
            int apppoints = sharedpreferences.getInt("apppoint", 0);

            code = Jobject.getString("code");
            if (code.equals("1")) {

                // With 50 stored and point "80", 80 is written; with 80 stored and point "50",
                // nothing is written.
                if(apppoints < Integer.parseInt(Jobject.getString("point"))) {
                    editor.putInt("apppoint", Integer.parseInt(Jobject.getString("point")));
                    editor.commit();
                }

                if(!Jobject.getString("msg").equals("")) {
                    boolean flag = Jobject.getString("msg_pop").equals("1");
                    webView.showMessage(Jobject.getString("msg"), flag);
                }

            }//end if
        } //end try
        catch (JSONException e) {

            e.printStackTrace();
        } //end catch

    }//end onResponse


}
