/*
 * Chrome client shared by the main web view and by every window a page opens, since onCreateWindow
 * sets this same instance on the new view. It acts only through fields of the ByappsWebView it
 * holds. Progress goes to progressTarget, and the pending upload callback goes to uploadCallback
 * or filePathCallback. The opened window, its close button and the isAppViewShown flag are stored
 * on the view, so hideAppView has them to work with.
 */
package com.lanviza.byapps;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Chrome client of the app's web view: loading progress for the progress bar, the upload chooser
 * (asking for storage first, code 111), a page's new window shown over the page with a close
 * button, and script alerts/confirms as the app's dialogs.
 */
class MainWebChromeClient extends WebChromeClient {

    final ByappsWebView webView;

    MainWebChromeClient(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only the target value is stored here; nothing is drawn in this method.
        webView.progressTarget = newProgress;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A chooser left unanswered is answered empty, since the page waits on one at a time.
        if (webView.uploadCallback != null) {
            webView.uploadCallback.onReceiveValue(null);
        }
        // Kept until the chooser or the permission answer uses it. Returning true tells the web
        // view the app will call it.
        webView.uploadCallback = filePathCallback;
        if (ContextCompat.checkSelfPermission(webView.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            webView.requestStorageAccess();
        } else {
            webView.openFileChooser();
        }
        return true;
    }

    // Called by name by web views before Android 5.0; the result comes back as request code 1.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Only images are offered; acceptType and capture are not read.
        webView.filePathCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        webView.activity.startActivityForResult(Intent.createChooser(intent, webView.activity.getString(R.string.file_choose)), 1);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The window gets its own view with the main view's user agent and the same script and
        // window settings. Pages in it are therefore served as in the main view and may open
        // further windows, which come back through this method.
        WebView appWebView = new WebView(webView.activity);
        appWebView.getSettings().setJavaScriptEnabled(true);
        appWebView.getSettings().setDomStorageEnabled(true);
        appWebView.getSettings().setSupportMultipleWindows(true);
        appWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        appWebView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
        appWebView.setWebChromeClient(this);
        appWebView.setWebViewClient(new SecondaryWebViewClient(webView, webView));
        appWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webView.appWebView = appWebView;
        // Added after the web view, so it lies over it in the RelativeLayout; the button added
        // next lies over both.
        webView.rootLayout.addView(appWebView);

        Button closeButton = new Button(webView.activity);
        // A 40dp square pinned to the top-right corner.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(webView.activity, 40), AppUtils.dpToPx(webView.activity, 40));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButton.setLayoutParams(closeParams);
        closeButton.setBackgroundResource(R.drawable.top_close);
        closeButton.setOnClickListener(new AppViewCloseClickListener(webView));
        webView.closeButton = closeButton;
        webView.rootLayout.addView(closeButton);
        webView.isAppViewShown = true;

        // The new view is passed back through the message's transport. Sending the message lets
        // the opener's page load into it, and returning true says a window was made.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(appWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Called when the page in the window closes itself.
        webView.hideAppView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Alert: a single OK button that confirms the result. Returning true keeps the web view
        // from showing its own dialog.
        webView.confirmDialog = new ConfirmDialog(webView.activity, webView.activity.getString(R.string.app_name), message, "", Gravity.CENTER, webView.activity.getString(android.R.string.ok), new JsDialogClickListener(webView, result, true));
        webView.confirmDialog.show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Confirm: OK confirms and cancel cancels. Each goes through a JsDialogClickListener that
        // also dismisses the dialog held in confirmDialog.
        webView.confirmDialog = new ConfirmDialog(webView.activity, webView.activity.getString(R.string.app_name), message, Gravity.CENTER, webView.activity.getString(android.R.string.ok), webView.activity.getString(android.R.string.cancel), new JsDialogClickListener(webView, result, true), new JsDialogClickListener(webView, result, false));
        webView.confirmDialog.show();
        return true;
    }
}
