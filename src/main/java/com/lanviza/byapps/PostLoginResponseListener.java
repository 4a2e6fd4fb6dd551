/*
 * Success callback for the login post. It ignores the reply body and calls
 * LoginActivity.saveLoginAndRedirect with the six shop values captured when the listener was
 * created.
 */
package com.lanviza.byapps;

import com.android.volley.Response;

/**
 * The shop took the login post: the login is kept and handed to the main web view.
 */
class PostLoginResponseListener implements Response.Listener<String> {

    final LoginActivity activity;
    /**
     * These shop settings were fixed when the post was made. They are forwarded unchanged, so a
     * later settings change does not affect this login.
     */
    private final String shopHost;
    private final String shopClientId;
    private final String shopLoginExe;
    private final String shopLogoutUrl;
    private final String shopLoginParam;
    private final String shopLoginCookie;

    PostLoginResponseListener(LoginActivity activity, String shopHost, String shopClientId, String shopLoginExe,
            String shopLogoutUrl, String shopLoginParam, String shopLoginCookie) {
        this.activity = activity;
        this.shopHost = shopHost;
        this.shopClientId = shopClientId;
        this.shopLoginExe = shopLoginExe;
        this.shopLogoutUrl = shopLogoutUrl;
        this.shopLoginParam = shopLoginParam;
        this.shopLoginCookie = shopLoginCookie;
    }

    @Override
    public void onResponse(String response) {
        // Any reply Volley delivers as a success counts as a completed login, whatever its text.
        activity.saveLoginAndRedirect(shopHost, shopClientId, shopLoginExe, shopLogoutUrl, shopLoginParam, shopLoginCookie);
    }
}
