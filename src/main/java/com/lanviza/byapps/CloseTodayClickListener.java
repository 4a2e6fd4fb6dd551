package com.lanviza.byapps;

import android.view.View;

/**
 * "Close today" on a pop-up page: the day is kept so the pop-up stays away until tomorrow. The
 * finish pop-up keeps its own day (notToday_rp) and quits; any other pop-up closes its window.
 */
class CloseTodayClickListener implements View.OnClickListener {

    final ByappsWebView webView;

    CloseTodayClickListener(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        if (webView.homeAddress.contains("/API5.0/app_finish_popup.php")) {
            webView.setNotTodayRp();
            webView.finishPopup();
        } else {
            webView.setNotToday();
            webView.closeWebview();
        }
    }
}
