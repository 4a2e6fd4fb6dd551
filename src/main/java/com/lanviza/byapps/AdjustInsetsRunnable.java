package com.lanviza.byapps;

/**
 * Applies the measured window: the page area ends above the tab bar, which sits at its base line.
 */
class AdjustInsetsRunnable implements Runnable {

    final ByappsWebView webView;

    AdjustInsetsRunnable(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.adjustHeight();
        webView.tabMenu.setY(webView.baseTranslationY);
        webView.tabMenu.requestLayout();
    }
}
