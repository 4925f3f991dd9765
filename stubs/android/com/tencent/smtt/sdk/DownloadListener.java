package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 web view SDK: told when a page starts a download.
 */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                         long contentLength);
}
