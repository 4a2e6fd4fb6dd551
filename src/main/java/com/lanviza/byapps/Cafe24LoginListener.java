package com.lanviza.byapps;

import android.content.SharedPreferences;

/**
 * Handles the secure login (cafe24) reply at launch: the encrypted login string is kept as
 * shop_token and posted into the main web view with the shop number, client id and user agent,
 * as LoginActivity does for a new login.
 */
class Cafe24LoginListener implements com.android.volley.Response.Listener<String> {
    final MainActivity activity;
    private final SharedPreferences pref;

    Cafe24LoginListener(MainActivity activity, SharedPreferences pref) {
        this.activity = activity;
        this.pref = pref;
    }

    @Override
    public void onResponse(String response) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("shop_token", response);
        editor.commit();

        String loginUrl = pref.getString("shop_login_exe", "");
        if (loginUrl.equals("")) {
            loginUrl = "https://m.shop.example/openapi/member/v2/login/";
        }
        String loginData = "shop_no=" + pref.getString("mem_type", "1");
        loginData = loginData + "&encrypted_str=" + AppUtils.urlEncode(response);
        loginData = loginData + "&client_id=" + pref.getString("shop_client_id", "");
        loginData = loginData + "&app_user_agent=" + System.getProperty("http.agent") + "from@APP_BYAPPS_ANDROID";
        activity.flushCookiesAndRun(loginUrl, loginData, "reload", 2000);
    }
}
