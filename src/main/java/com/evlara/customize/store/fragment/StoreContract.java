/*
 * Pairs the store screen's presenter and view interfaces: the presenter drives loading and store
 * creation, and reports results back through the view's callbacks.
 */
package com.evlara.customize.store.fragment;

import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.store.AdStore;

import java.util.List;

public interface StoreContract {

    interface StorePresenter {
        void load();

        AdStore getStore();

        void createStore();

        void clearItems();
    }

    interface StoreView {
        void showItems(List items);

        void showAd(AdCampaign adCampaign);

        void showError();

        void showLoading();

        void hideLoading();

        void onItemsReady();
    }
}
