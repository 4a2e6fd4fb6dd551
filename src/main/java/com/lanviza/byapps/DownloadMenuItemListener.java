/*
 * Context-menu handler that downloads the link captured in a WebView hit-test result. A valid URL
 * is parsed and passed to downloadFile with its last path segment as the file name. Anything else
 * shows the network_error toast.
 */
package com.lanviza.byapps;

import android.net.Uri;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

class DownloadMenuItemListener implements MenuItem.OnMenuItemClickListener {

    final ByappsWebView webView;
    private final WebView.HitTestResult hitTestResult;

    DownloadMenuItemListener(ByappsWebView webView, WebView.HitTestResult hitTestResult) {
        this.webView = webView;
        this.hitTestResult = hitTestResult;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String requestDownloadUrl = hitTestResult.getExtra();
        // getExtra can hold text that is not a URL. For a path ending in /files/report.pdf the
        // name is report.pdf, and it is null when the path is empty.
        if(URLUtil.isValidUrl(requestDownloadUrl)) {
            Uri requestDownloadUri = Uri.parse(requestDownloadUrl);
            String requestDownloadFileName = requestDownloadUri.getLastPathSegment();
            webView.downloadFile(requestDownloadUri, requestDownloadFileName);
        } else {
            Toast.makeText(webView.activity, webView.activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }

        // Returning false leaves the click unconsumed, so normal menu handling continues.
        return false;
    }

}
