/*
 * Touch listener for ByappsWebView. SwipeTouchListener's gesture detection turns touches into
 * swipe directions, and each direction is handed to the view's setSwipeRefresh.
 */
package com.lanviza.byapps;

import android.content.Context;

class SwipeRefreshTouchListener extends SwipeTouchListener {

    final ByappsWebView webView;

    SwipeRefreshTouchListener(ByappsWebView webView, Context ctx) {
        super(ctx);
        this.webView = webView;
    }

    @Override
    public boolean onSwipe(SwipeDirection direction) {
        // Every swipe direction goes to setSwipeRefresh unfiltered.
        webView.setSwipeRefresh(direction);
        // The same value is returned for every direction.
        return false;
    }
}
