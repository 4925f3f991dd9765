package com.evlara.customize.core.landing;

import com.evlara.customize.core.AdCampaign;

/**
 * Told whether a campaign's landing could be resolved and opened.
 */
public interface LandingListener {
    void onLandingReady(AdCampaign campaign);

    void onLandingFailed(AdCampaign campaign);
}
