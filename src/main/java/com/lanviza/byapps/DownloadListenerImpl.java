package com.lanviza.byapps;

import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * A download the page starts is handed to the download manager under the name the server gives it.
 */
class DownloadListenerImpl implements DownloadListener {

    final ByappsWebView webView;

    DownloadListenerImpl(ByappsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        webView.downloadFile(Uri.parse(url), URLUtil.guessFileName(url, contentDisposition, mimetype));
    }
}
