package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 web view SDK: a page's certificate error, as its web view client is
 * told of it (the platform's android.net.http.SslError underneath).
 */
public interface SslError {
}
