package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog. The real one opens the Facebook app or its web
 * dialog; no such app or site is reached from here, so a share shows nothing outside the app and
 * is only written to the log.
 */
public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content, Mode mode) {
        Log.i("ShareDialog", "share " + content.getContentUrl() + " (" + mode + ") from "
                + activity.getClass().getSimpleName());
    }
}
