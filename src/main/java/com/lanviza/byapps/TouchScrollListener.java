/*
 * Touch handler that picks an up or down state for the bottom menu while a drag scrolls the web
 * view, and animates the menu when the finger lifts. Every event also reaches the inherited
 * gesture detector, and swipes are forwarded to setSwipeRefresh.
 */
package com.lanviza.byapps;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class TouchScrollListener extends SwipeTouchListener {

    final ByappsWebView webView;

    TouchScrollListener(ByappsWebView webView, Context ctx) {
        super(ctx);
        this.webView = webView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                webView.isTrackingScroll = true;
                // An empty state means no direction was found, and ACTION_UP checks for it so a
                // plain tap does not animate the menu.
                webView.bottomMenuState = "";
                break;

            case MotionEvent.ACTION_UP:
                // Calling performClick keeps normal click and accessibility handling, since this
                // listener handles the touch.
                v.performClick();
                webView.isTrackingScroll = false;
                if(!webView.bottomMenuState.equals(""))
                    webView.animateBottomMenu();
                break;
            case MotionEvent.ACTION_MOVE:

                if (webView.isTrackingScroll) {
                    // Direction is tracked only after baseTranslationY has been set to a positive
                    // value.
                    if (webView.baseTranslationY > 0.0f) {
                        float currentScrollY = webView.webView.getScrollY();
                        // lastScrollY holds the previous scrollY, so this comparison gives the
                        // scroll direction.
                        if (webView.lastScrollY < currentScrollY && (webView.contentHeight <= (webView.baseTranslationY + webView.tabMenuHeight))) {
                            webView.bottomMenuState = "down";
                        } else if (webView.lastScrollY > currentScrollY && (webView.contentHeight >= webView.baseTranslationY)) {
                            webView.bottomMenuState = "up";
                        }
                        // Saved on every move, so the next event compares against this position.
                        webView.lastScrollY = currentScrollY;

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {// API 17
                            webView.pageScale = webView.webView.getScale();
                        }

                        if (webView.pageScale <= 0.0f) {
                            webView.pageScale = 1.0f;
                        }

                        int scrollYTemp = (int) currentScrollY;

                        // This is the bottom offset: content 2000 at scale 1.5 is 3000, and minus
                        // a view height of 1200 gives 2800.
                        int minY = (int) Math.floor(webView.webView.getContentHeight() * webView.pageScale) - webView.webView.getHeight();

                        // At the bottom, tracking stops for the rest of this touch and the menu
                        // stays up.
                        if (scrollYTemp >= minY) {
                            webView.contentHeight = webView.baseTranslationY;
                            webView.isTrackingScroll = false;
                            webView.bottomMenuState = "up";
                        }
                    }
                }
                break;
        }//end switch

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSwipe(SwipeDirection direction) {
        webView.setSwipeRefresh(direction);
        return false;
    }

}
