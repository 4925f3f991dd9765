package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Facebook Audience Network SDK (4.x) banner view. No ad server is reached from
 * here, so it never shows an ad.
 */
public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
