package com.lanviza.byapps;

import android.content.Context;
import android.view.View;

/**
 * An empty full-size view laid over the screen. The window resizes for the soft keyboard, so a
 * drop of its height by more than 100dp means the keyboard showed, and a rise means it hid.
 */
class KeyboardAwareLayout extends View {
    private KeyboardShownListener shownListener;
    private KeyboardHiddenListener hiddenListener;

    KeyboardAwareLayout(Context context) {
        super(context);
    }

    void setOnShownKeyboard(KeyboardShownListener listener) {
        this.shownListener = listener;
    }

    void setOnHiddenKeyboard(KeyboardHiddenListener listener) {
        this.hiddenListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int threshold = AppUtils.dpToPx(getContext(), 100);
        if (oldh == 0 || w != oldw) {
            return;
        }
        if (oldh - h > threshold && shownListener != null) {
            shownListener.onKeyboardShown();
        }
        else if (h - oldh > threshold && hiddenListener != null) {
            hiddenListener.onKeyboardHidden();
        }
    }
}
