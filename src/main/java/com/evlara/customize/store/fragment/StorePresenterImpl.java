/*
 * Coordinates the store screen. load() clears the shared items and starts two StoreLoader
 * requests, whose listeners append into items and set appLoaded and gameLoaded. createStore()
 * builds and loads an AdStore whose events come back through StoreEventListener. The listeners
 * read and write items, view and the flags directly, so those fields are package-private.
 */
package com.evlara.customize.store.fragment;

import android.content.Context;

import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.store.AdStore;
import com.evlara.customize.store.StoreLoader;

import java.util.ArrayList;
import java.util.List;

public class StorePresenterImpl implements StoreContract.StorePresenter {

    List items = new ArrayList();

    StoreContract.StoreView view;

    private Context context;

    private AdStore store;

    boolean gameLoaded;

    boolean appLoaded;

    public StorePresenterImpl(Context context, StoreContract.StoreView view) {
        this.context = context;
        this.view = view;
    }

    boolean isReady() {
        return gameLoaded && appLoaded;
    }

    @Override
    public void load() {
        view.showLoading();
        // Clearing first keeps the listeners' render check sound: with 6 leftover items, a first
        // batch of 3 would give 9 > 3 and render before the other list arrived.
        items.clear();
        new StoreLoader(context, new AppListListener(this)).load(1, 3, 1);
        new StoreLoader(context, new GameListListener(this)).load(2, 3, 1);
    }

    public void showAd(AdCampaign campaign) {
        view.showAd(campaign);
    }

    @Override
    public AdStore getStore() {
        // Null until createStore has run.
        return store;
    }

    @Override
    public void createStore() {
        view.hideLoading();
        store = new AdStore.AdStoreBuilder()
                .setListener(new StoreEventListener(this))
                .setImpressionListener(null)
                .build();
        store.load(context);
    }

    @Override
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public void renderItems() {
        view.showItems(items);
    }
}
