package com.lanviza.byapps;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

class ScaleTranslateUpdateListenerAlt implements ValueAnimator.AnimatorUpdateListener {
    final ByappsWebView webView;
    private final boolean scaleMode;
    private final RelativeLayout layout;
    ScaleTranslateUpdateListenerAlt(ByappsWebView webView, boolean scaleMode, RelativeLayout layout){
        this.webView = webView;
        this.scaleMode = scaleMode;
        this.layout = layout;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        Float value = (Float) animator.getAnimatedValue();
        if (scaleMode) {
            layout.setScaleY(value);
            layout.setScaleX(value);
        } else {
            layout.setTranslationY(value);
        }
    }
}
