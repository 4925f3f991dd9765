/*
 * Callback base for AdController and AdRequestTask results; only onAdLoaded and onAdFailed must be
 * implemented, the others do nothing by default.
 */
package com.evlara.customize.core;

import com.evlara.customize.AdError;

import java.util.ArrayList;

public abstract class AdListener2 {

    public abstract void onAdLoaded();

    public abstract  void onAdFailed(AdError error);

    public  void onCampaignReady(AdCampaign campaign){
    }

    public  void onCampaignsLoaded(ArrayList campaigns) {
    }
    public  void onAdShown(){

    }
    public  void onAdClicked(){

    }
    public void onAdClosed(){

    }
}
