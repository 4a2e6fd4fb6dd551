package com.lanviza.byapps;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the secure login (cafe24) reply: the encrypted login string is kept as shop_token and
 * posted with the shop number, client id and user agent, the same fields saveLoginAndRedirect
 * later posts into the main web view.
 */
class SecureLoginResponseListener implements Response.Listener<String> {

    final LoginActivity activity;
    private final String shopClientId;
    private final String agent;
    private final String shopHost;
    private final String shopLoginExe;
    private final String shopLogoutUrl;
    private final String shopLoginParam;
    private final String shopLoginCookie;

    SecureLoginResponseListener(LoginActivity activity, String shopClientId, String agent, String shopHost,
            String shopLoginExe, String shopLogoutUrl, String shopLoginParam, String shopLoginCookie) {
        this.activity = activity;
        this.shopClientId = shopClientId;
        this.agent = agent;
        this.shopHost = shopHost;
        this.shopLoginExe = shopLoginExe;
        this.shopLogoutUrl = shopLogoutUrl;
        this.shopLoginParam = shopLoginParam;
        this.shopLoginCookie = shopLoginCookie;
    }

    @Override
    public void onResponse(String response) {
        SharedPreferences settings = activity.getSharedPreferences("co.kr.byapps.lanviza", Context.MODE_PRIVATE);
        settings.edit().putString("shop_token", response).commit();

        Map params = new HashMap();
        params.put("shop_no", settings.getString("mem_type", "1"));
        params.put("encrypted_str", response);
        params.put("client_id", shopClientId);
        params.put("app_user_agent", agent + "from@APP_BYAPPS_ANDROID");
        activity.postLogin(shopHost, shopClientId, shopLoginExe, shopLogoutUrl, shopLoginParam, shopLoginCookie, params);
    }
}
