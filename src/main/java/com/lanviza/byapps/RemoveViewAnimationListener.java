/*
 * Runs when an animation ends. It can remove the given layout from rootLayout and can call
 * updateBadge("add", "cart"). The two flags are independent, so either step, both or neither can
 * run, and removal comes first.
 */
package com.lanviza.byapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.RelativeLayout;

class RemoveViewAnimationListener extends AnimatorListenerAdapter {
    final ByappsWebView webView;
    final private boolean removeOnEnd;
    final private boolean addToCart;
    final private RelativeLayout layout;

    RemoveViewAnimationListener(ByappsWebView webView,
            boolean removeOnEnd,
            RelativeLayout layout,
            boolean addToCart) {
        this.webView = webView;
        this.removeOnEnd = removeOnEnd;
        this.layout = layout;
        this.addToCart = addToCart;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (removeOnEnd) {
            webView.rootLayout.removeView(layout);
        }

        if (addToCart) {
            webView.updateBadge("add", "cart");
        }
    }

}
