/*
 * Mirrors AppListListener for the game list. It appends each non-empty campaign batch to the
 * presenter's shared items and renders only when items already held something before this batch.
 * It then sets gameLoaded and checks whether both lists are in.
 */
package com.evlara.customize.store.fragment;

import com.evlara.customize.AdError;
import com.evlara.customize.core.AdListener2;

import java.util.ArrayList;

class GameListListener extends AdListener2 {

    final StorePresenterImpl presenter;

    GameListListener(StorePresenterImpl presenter) {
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
        if (campaigns != null && !campaigns.isEmpty()) {
            if (presenter.items == null) {
                presenter.items = new ArrayList();
            }
            presenter.items.addAll(campaigns);
            // render only once the other list has already been added
            if (presenter.items.size() > campaigns.size()) {
                // Example: an app batch of 3 lands first, giving size 3, which is not above 3, so
                // nothing renders; this batch of 3 then makes size 6 > 3, so the merged list is
                // shown once.
                presenter.renderItems();
            }
            presenter.gameLoaded = true;
            if (presenter.isReady()) {
                presenter.view.onItemsReady();
            }
        }
    }
}
