package com.lanviza.byapps;

import android.content.Context;

class SwipeRefreshContainerCompat extends SwipeTouchListener {

    final ByappsWebView webView;

    SwipeRefreshContainerCompat(ByappsWebView webView, Context ctx) {
        super(ctx);
        this.webView = webView;
    }

    @Override
    public boolean onSwipe(SwipeDirection direction) {
        // Forwards every swipe direction to setSwipeRefresh without filtering.
        webView.setSwipeRefresh(direction);
        return false;
    }
}
