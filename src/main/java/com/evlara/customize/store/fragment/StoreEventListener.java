/*
 * Forwards events from the AdStore built in StorePresenterImpl.createStore to the screen. A
 * failure shows the view's error state, a ready campaign is passed on to be shown, and load
 * completion is ignored.
 */
package com.evlara.customize.store.fragment;

import com.evlara.customize.AdError;
import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.core.AdListener2;

class StoreEventListener extends AdListener2 {

    final StorePresenterImpl presenter;

    StoreEventListener(StorePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed(AdError error) {
        presenter.view.showError();
    }

    @Override
    public void onCampaignReady(AdCampaign campaign) {
        presenter.showAd(campaign);
    }
}
