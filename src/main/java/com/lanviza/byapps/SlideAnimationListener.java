/*
 * Completes a tab menu slide according to bottomMenuState. When the state is "up", it refits the
 * layout and pins the menu at its base position; for any other state it hides the menu.
 */
package com.lanviza.byapps;

import android.view.View;
import android.view.animation.Animation;

class SlideAnimationListener implements Animation.AnimationListener {
    final ByappsWebView webView;
    SlideAnimationListener(ByappsWebView webView){
        this.webView = webView;
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After an up slide, Y is forced to baseTranslationY and the animation is cleared, so the
        // resting position no longer depends on the animation's end state. requestLayout then
        // applies the height that adjustHeight set. GONE for other states removes the menu from
        // the layout entirely.
        if (webView.bottomMenuState.equals("up")) {
            webView.adjustHeight();
            if (webView.tabMenu.getY() != webView.baseTranslationY) {
                webView.tabMenu.setY(webView.baseTranslationY);
            }
            webView.tabMenu.clearAnimation();
            webView.tabMenu.requestLayout();
        } else {
            webView.tabMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
