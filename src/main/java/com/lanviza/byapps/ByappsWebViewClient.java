/*
 * Drives the page-load UI for a ByappsWebView. When a page starts, it shows a progress bar or
 * dialog unless a pending load is flagged; when it finishes, it flushes cookies, clears history
 * after a home load, ends whichever indicator is active and can inject the stored script.
 * Main-frame errors from both newer callbacks are routed into the four-argument onReceivedError,
 * which shows a message for every code except 404. It reads and resets flags on the wrapped
 * ByappsWebView (homeLoading, pendingLoad, pullDownArmed), so the order in which those flags are
 * set relative to loads matters.
 */
package com.lanviza.byapps;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

class ByappsWebViewClient extends BaseWebViewClient {

    final ByappsWebView webView;
    private final Boolean autoJsEnabled;

    ByappsWebViewClient(ByappsWebView parentView, ByappsWebView webView, Boolean autoJsEnabled) {
        super(parentView);
        this.webView = webView;
        this.autoJsEnabled = autoJsEnabled;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        // Make sure cookies are flushed to persistent storage for all supported
        // OS versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

        // Clearing history once the home page finishes makes it the root of the back stack. The
        // flag is then reset so that later pages keep their history.
        if (webView.homeLoading) {
            webView.webView.clearHistory();
            if (webView.tabMenuEnabled)
                webView.adjustWindowInsets();
            webView.homeLoading = false;
        }

        // A pending load uses the swipe-refresh spinner rather than the progress bar or dialog,
        // which matches onPageStarted skipping the indicator for the same flag. Swipe refresh is
        // also disabled and disarmed here.
        if (webView.pendingLoad) {
            webView.pendingLoad = false;
            webView.swipeRefresh.setRefreshing(false);
            webView.swipeRefresh.setEnabled(false);
            webView.pullDownArmed = false;
        } else if (webView.progressBar != null) {
            webView.stopProgress();
        } else {
            webView.progressDialog.dismiss();
        }

        // Insets are adjusted again only when the tab menu's base offset is zero or negative.
        if (webView.tabMenuEnabled && webView.baseTranslationY <= 0)
            webView.adjustWindowInsets();

        // The stored script runs only when auto-JS is on and the script is non-empty. Before
        // KitKat it goes through a javascript: URL; from KitKat on it goes through
        // evaluateJavascript, posted to the UI thread.
        if (autoJsEnabled && !webView.scriptSource.equals("")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.webView.loadUrl("javascript:" + webView.scriptSource);
            } else {
                webView.activity.runOnUiThread(new JavascriptEvalRunnable(this));
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!webView.pendingLoad) {
            if (webView.progressBar != null) {
                webView.startProgress();
            } else {
                webView.progressDialog.show();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A 404 is ignored, so an HTTP 404 forwarded from onReceivedHttpError shows nothing. Every
        // other code shows the description followed by the code, e.g. "text(500)".
        if (errorCode != 404)
            webView.showMessage(description + "(" + errorCode + ")", false);
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are reported, so failing sub-resources raise no message. The
        // platform description is replaced by the network_error string.
        if (request.isForMainFrame())
            onReceivedError(view, error.getErrorCode(), webView.activity.getString(R.string.network_error), request.getUrl().toString());
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(final WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP status codes share the legacy path, so a main-frame 500 shows network_error
        // followed by (500).
        if (request.isForMainFrame())
            onReceivedError(view, errorResponse.getStatusCode(), webView.activity.getString(R.string.network_error), request.getUrl().toString());
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        webView.pageScale = newScale;
    }
}
