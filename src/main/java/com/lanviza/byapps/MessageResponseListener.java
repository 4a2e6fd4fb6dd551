/*
 * Displays the msg of the first result entry when its code is "1" and the text is non-empty. Blank
 * responses are ignored before parsing, and a JSONException is only logged, so a malformed reply
 * shows nothing.
 */
package com.lanviza.byapps;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageResponseListener implements Response.Listener<String> {

    final ByappsWebView webView;

    MessageResponseListener(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onResponse(String response) {

        JSONObject Jobject;
        JSONArray resultsArray;
        String code;

        if(!response.equals("")) {

            try {
                Jobject = new JSONObject(response);
                resultsArray = Jobject.getJSONArray("result");
                Jobject = resultsArray.getJSONObject(0);
                code = Jobject.getString("code");

                if (code.equals("1")) {
                    if (!Jobject.getString("msg").equals("")) {
                        // For example, msg_pop "1" passes true, while "0" or an absent key passes
                        // false.
                        boolean flag = Jobject.has("msg_pop") && Jobject.getString("msg_pop").equals("1");
                        webView.showMessage(Jobject.getString("msg"), flag);
                    }
                }//end if
            } //end try
            catch (JSONException e) {
                e.printStackTrace();
            } //end catch
        }
    }//end onResponse
}
