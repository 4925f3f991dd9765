/*
 * Receives the app campaign list for StorePresenterImpl and appends it to the presenter's shared
 * items list. Together with GameListListener, it renders the merged list once both batches are in,
 * and it signals the view once both loaded flags are set.
 */
package com.evlara.customize.store.fragment;

import com.evlara.customize.AdError;
import com.evlara.customize.core.AdListener2;

import java.util.ArrayList;

class AppListListener extends AdListener2 {

    final StorePresenterImpl presenter;

    AppListListener(StorePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed(AdError error) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCampaignsLoaded(ArrayList campaigns) {
        // A null or empty batch is ignored entirely: appLoaded stays unchanged and neither
        // rendering nor onItemsReady happens from this call.
        if (campaigns != null && !campaigns.isEmpty()) {
            if (presenter.items == null) {
                presenter.items = new ArrayList();
            }
            presenter.items.addAll(campaigns);
            // render only once the other list has already been added
            if (presenter.items.size() > campaigns.size()) {
                presenter.renderItems();
            }
            presenter.appLoaded = true;
            if (presenter.isReady()) {
                presenter.view.onItemsReady();
            }
        }
    }
}
