/*
 * Handles the reply to an account-binding request. It hides the progress dialog and reads the
 * first entry of the result array. When code is "1", it stores byappsData as byappsID and
 * app_point as apppoint in the given preferences. Any non-empty msg is then shown whatever the
 * code, with the popup flag off, and malformed JSON is only logged.
 */
package com.lanviza.byapps;

import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BindAccountResponseListener implements Response.Listener<String> {

    final ByappsWebView webView;
    private final SharedPreferences sharedpreferences;
    private final String byappsData;

    BindAccountResponseListener(ByappsWebView webView, SharedPreferences sharedpreferences, String byappsData) {
        this.webView = webView;
        this.sharedpreferences = sharedpreferences;
        this.byappsData = byappsData;
    }

    @Override
    public void onResponse(String response) {
        // The dialog is closed before parsing, so it also goes away when the reply cannot be
        // parsed.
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
            code = Jobject.getString("code");
            if (code.equals("1")) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("byappsID", byappsData);
                // app_point arrives as a string, so for example "120" is stored as the int 120.
                editor.putInt("apppoint", Integer.parseInt(Jobject.getString("app_point")));
                editor.commit();
            }
            if (!Jobject.getString("msg").equals("")) {
                webView.showMessage(Jobject.getString("msg"), false);
            } 
                
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
