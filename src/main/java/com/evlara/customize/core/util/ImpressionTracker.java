package com.evlara.customize.core.util;

import android.content.Context;

import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.core.AdManager2;
import com.evlara.customize.core.net.Reporter;

/**
 * Reports an event of a shown campaign; an impression (0) goes through AdManager2, which sends it
 * once per campaign.
 */
public class ImpressionTracker {
    public static void track(Context context, AdCampaign campaign, int event) {
        if (event == 0) {
            AdManager2.getInstance(context).trackImpression(campaign, null);
        } else {
            Reporter.reportEvent(context, campaign, event);
        }
    }
}
