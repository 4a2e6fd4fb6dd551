/*
 * Connects a page's file upload to the system picker. openChooser saves the page's callback name
 * and starts the picker; the activity's result must then be passed to onFileChosen. onFileChosen
 * reads the file, encodes it and calls the callback once. One instance serves one activity at a
 * time.
 */
package com.lanviza.byapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Upload chooser for Android 4.4, whose web view offers none: byapps://fileChooser?callback picks
 * an image (request code 10002) and hands it to the page's callback as a data URL, or '' when
 * nothing was picked.
 */
class FileChooserHelper {

    private static FileChooserHelper instance;
    private final Activity activity;
    private final WebView webView;
    private String callback = "";

    private FileChooserHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    static FileChooserHelper getInstance(Activity activity, WebView webView) {
        // A different activity gets a new instance; the same activity keeps its first web view
        // even if another one is passed.
        if (instance == null || instance.activity != activity) {
            instance = new FileChooserHelper(activity, webView);
        }
        return instance;
    }

    void openChooser(String callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.file_choose)), 10002);
    }

    void onFileChosen(Uri uri) {
        // No saved callback means the result was already delivered or no pick was asked for, so
        // nothing runs.
        if (callback.equals("")) {
            return;
        }
        String dataUrl = "";
        if (uri != null) {
            try {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                String mimeType = activity.getContentResolver().getType(uri);
                dataUrl = "data:" + (mimeType != null ? mimeType : "image/*") + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
            }
        }
        // Any read failure leaves dataUrl empty. With callback onPick the script is
        // onPick('data:image/png;base64,...'); after a good read, or onPick(''); otherwise.
        webView.evaluateJavascript(callback + "('" + dataUrl + "');", null);
        // Clearing the callback makes a repeated result do nothing.
        callback = "";
    }
}
