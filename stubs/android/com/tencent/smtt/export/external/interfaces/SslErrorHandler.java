package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 web view SDK: answers a certificate error (the platform's
 * android.webkit.SslErrorHandler underneath).
 */
public interface SslErrorHandler {
    void cancel();
}
