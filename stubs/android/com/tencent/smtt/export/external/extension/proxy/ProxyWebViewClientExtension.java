package com.tencent.smtt.export.external.extension.proxy;

import android.os.Bundle;

/**
 * Stand-in for the Tencent X5 web view SDK: the extra callbacks that only the X5 core makes. The
 * stand-in web view runs on the platform's core, so none are made.
 */
public class ProxyWebViewClientExtension {

    public Object onMiscCallBack(String method, Bundle bundle) {
        return null;
    }
}
