package com.tencent.smtt.export.external.extension.interfaces;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;

/**
 * Stand-in for the Tencent X5 web view SDK: the X5 core's extension of a web view. A web view on
 * the platform's core has none (WebView.getX5WebViewExtension() is null).
 */
public interface IX5WebViewExtension {
    int getQQBrowserVersion();

    void setWebViewClientExtension(ProxyWebViewClientExtension extension);
}
