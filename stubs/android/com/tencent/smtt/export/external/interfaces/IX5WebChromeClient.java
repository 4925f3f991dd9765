package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 web view SDK: the chrome client's callbacks.
 */
public interface IX5WebChromeClient {

    /** Told when a full-screen custom view (a video) is to be hidden. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
