package com.evlara.customize.icon;

import android.content.Context;
import android.content.Intent;

import com.evlara.customize.AdActivity;
import com.evlara.customize.AdError;
import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.core.AdController;
import com.evlara.customize.core.AdListener2;
import com.evlara.customize.core.util.ImpressionTracker;

/**
 * A floating icon that leads to the SDK's store screen: loadIconAd fetches the icon campaign
 * (placement 2802), whose icon image the host shows; show() reports the click and opens the store
 * (AdActivity with this placement as its ad_type).
 */
public class IconAd {
    public static final int PLACEMENT = 2802;
    private final Context context;
    private IconAdPreloadListener listener;
    private AdCampaign campaign;

    public IconAd(Context context) {
        this.context = context;
    }

    public void setIconAdListener(IconAdPreloadListener listener) {
        this.listener = listener;
    }

    public void loadIconAd() {
        if (listener != null) {
            listener.onIconAdLoading();
        }
        AdController controller = new AdController(context, PLACEMENT);
        controller.setListener(new AdListener2() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed(AdError error) {
                if (listener != null) {
                    listener.onLoadError(error.getCode());
                }
            }

            @Override
            public void onCampaignReady(AdCampaign ad) {
                campaign = ad;
                if (listener != null) {
                    listener.onLoadSuccess(ad.getIcon().getUrl());
                }
                ImpressionTracker.track(context, ad, 0);
            }
        });
        controller.loadAd();
    }

    /**
     * Does nothing until an icon campaign has loaded.
     */
    public void show() {
        if (campaign == null) {
            return;
        }
        ImpressionTracker.track(context, campaign, 1);
        Intent intent = new Intent(context, AdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ad_type", PLACEMENT);
        intent.putExtra("title", campaign.getTitle());
        context.startActivity(intent);
    }
}
