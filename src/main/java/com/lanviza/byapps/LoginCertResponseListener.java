/*
 * Reads the first element of the reply's "result" array. On success it either passes every shop
 * setting to the activity's secure login, or builds the shop's login form from the typed id and
 * password and passes it to postLogin. In both of those cases the progress dialog is left open.
 * Any other code, or a reply that fails to parse, ends here and closes the progress.
 */
package com.lanviza.byapps;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Handles the login cert reply. On code "1" its shop settings lead on to the secure login (cafe24)
 * or to the shop's login post; otherwise its message is shown and the progress closes.
 */
class LoginCertResponseListener implements Response.Listener<String> {

    final LoginActivity activity;

    LoginCertResponseListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // getJSONArray, getJSONObject and getString throw when a key or element is missing.
            // That lands in the catch, which also closes the progress.
            JSONObject jobject = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            if (jobject.getString("code").equals("1")) {
                String shopHost = jobject.optString("shop_host");
                String clientId = jobject.optString("shop_client_id");
                String loginExe = jobject.optString("shop_login_exe");
                String logoutUrl = jobject.optString("shop_logout_url");
                String loginParam = jobject.optString("shop_login_param");
                String loginCookie = jobject.optString("shop_login_cookie");
                if (shopHost.equals("cafe24")) {
                    activity.requestSecureLogin(shopHost, clientId, loginExe, logoutUrl, loginParam, loginCookie);
                } else {
                    // shop_login_param "id|pw|a=1" names the id and password fields; the rest are
                    // sent as they are.
                    String[] m_param = loginParam.split(Pattern.quote("|"));
                    Map params = new HashMap();
                    params.put(m_param[0], activity.idInput.getText().toString());
                    params.put(m_param[1], activity.pwdInput.getText().toString());
                    for (int k = 2; k < m_param.length; k++) {
                        // The limit of 2 keeps any later "=" in the value: "r=a=b" sends r as
                        // "a=b", and a bare "flag" sends flag as "".
                        String[] pair = m_param[k].split("=", 2);
                        params.put(pair[0], pair.length > 1 ? pair[1] : "");
                    }
                    activity.postLogin(shopHost, clientId, loginExe, logoutUrl, loginParam, loginCookie, params);
                }
                return;
            }
            // optString gives "" when msg is missing, so no toast is shown.
            if (!jobject.optString("msg").equals("")) {
                Toast.makeText(activity, jobject.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
