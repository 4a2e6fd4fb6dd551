package com.lanviza.byapps;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;

//****---------------- SCROLLING ----------****//
class ScrollDirectionListener implements View.OnScrollChangeListener {

    final ByappsWebView webView;

    ScrollDirectionListener(ByappsWebView webView) {
        this.webView = webView;
    }


    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // The cast assumes this listener is attached only to a WebView.
        WebView scrolledView = (WebView) v;

        // Before API 17, pageScale is refreshed from getScale(); on newer versions it keeps its
        // value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {// API 17
            webView.pageScale = scrolledView.getScale();
        }

        // A zero or negative scale is treated as 1 so the limit stays meaningful.
        if (webView.pageScale <= 0.0f) {
            webView.pageScale = 1.0f;
        }


        // Scroll offset at the content bottom is height × scale × density − view height − tab
        // menu. Example: 1000 × 1 × 2 − 1600 − 100 = 300.
        float limit = (scrolledView.getContentHeight() * webView.pageScale * webView.getResources().getDisplayMetrics().density) - v.getHeight() - webView.tabMenuHeight;
        // A scrollY equal to oldScrollY below the limit matches neither branch, so the state is
        // left unchanged.
        if (scrollY < oldScrollY || scrollY >= limit) {
            // scrolled up or reached the bottom
            webView.bottomMenuState = "up";
            webView.animateBottomMenu();
        } else if (scrollY > oldScrollY && scrollY < limit) {
            // scrolled down
            webView.bottomMenuState = "down";
            webView.animateBottomMenu();
        }

    }//end method onScrollChange
}
