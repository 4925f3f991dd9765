package com.evlara.customize.core.landing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evlara.customize.base.debug.log.Logger;

/**
 * Opens a URL or a deep link with whatever app handles it.
 */
public class LinkOpener {
    /**
     * False when the link is empty or no app can open it.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.debug("cannot open " + url + ": " + e);
            return false;
        }
    }

    public static boolean openDeepLink(Context context, String deepLink) {
        return openUrl(context, deepLink);
    }
}
