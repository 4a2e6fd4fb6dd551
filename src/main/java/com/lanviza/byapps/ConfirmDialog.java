/*
 * Builds the whole dialog layout in code and sets it as content at a fixed 300 dp width. The
 * layout is a white vertical column holding the title, an optional picture, the message and a row
 * of buttons. The two short constructors only fill defaults for the full one: the first gives a
 * single button, the second gives no picture. Showing and dismissing stay with the caller and its
 * listeners.
 */
package com.lanviza.byapps;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The app's alert: title, message (with its gravity), an optional image loaded from imgUrl, and
 * one or two buttons. Each button only calls its listener; the listener closes the dialog.
 */
class ConfirmDialog extends Dialog {

    ConfirmDialog(Context context, String title, String message, String imgUrl, int gravity,
                  String yesText, View.OnClickListener yesListener) {
        // A null noText is what leaves out the second button below.
        this(context, title, message, imgUrl, gravity, yesText, null, yesListener, null);
    }

    ConfirmDialog(Context context, String title, String message, int gravity, String yesText,
                  String noText, View.OnClickListener yesListener, View.OnClickListener noListener) {
        // An empty imgUrl skips the picture.
        this(context, title, message, "", gravity, yesText, noText, yesListener, noListener);
    }

    ConfirmDialog(Context context, String title, String message, String imgUrl, int gravity, String yesText,
                  String noText, View.OnClickListener yesListener, View.OnClickListener noListener) {
        super(context, R.style.NewDialog);
        // The back key and outside taps can't close it, so one of the listeners must dismiss it or
        // the dialog stays up.
        setCancelable(false);
        int pad = AppUtils.dpToPx(context, 16);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        body.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        // The standard ids let code holding the dialog reach the title, message and buttons with
        // findViewById.
        titleView.setId(android.R.id.title);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        body.addView(titleView);

        // Null and empty both mean no picture; otherwise the picture is fetched through the shared
        // Volley image loader and fills the column width while keeping its proportions.
        if (imgUrl != null && !imgUrl.equals("")) {
            NetworkImageView imageView = new NetworkImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setImageUrl(imgUrl, VolleyHelper.getInstance(context).getImageLoader());
            body.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        // The caller's gravity, for example Gravity.CENTER, places the text inside a full-width
        // box, with 16 dp of padding above and below.
        messageView.setGravity(gravity);
        messageView.setPadding(0, pad, 0, pad);
        body.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        // The negative button is added first, so it sits to the left of the positive one.
        if (noText != null) {
            addButton(buttons, android.R.id.button2, noText, noListener);
        }
        addButton(buttons, android.R.id.button1, yesText, yesListener);
        body.addView(buttons);

        setContentView(body, new ViewGroup.LayoutParams(AppUtils.dpToPx(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addButton(LinearLayout buttons, int id, String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        // Zero width with weight 1 splits the row evenly: two buttons take half each, and a lone
        // button takes the whole row.
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
