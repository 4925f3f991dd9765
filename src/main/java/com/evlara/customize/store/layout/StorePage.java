package com.evlara.customize.store.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlara.customize.AdError;
import com.evlara.customize.core.AdListener2;
import com.evlara.customize.store.StoreLoader;
import com.evlara.customize.store.fragment.ItemAdapter;
import com.evlara.customize.store.widget.scroll.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the store: a grid of the campaigns of one category (1 apps, 2 games).
 */
public class StorePage extends Fragment {
    private final List items = new ArrayList();
    private RecyclerView list;
    private ItemAdapter adapter;

    /**
     * The scroll layout is the one whose header the page's scrolling collapses; the page itself
     * only answers canScrollUp.
     */
    public static StorePage newInstance(int category, ScrollLayout scrollLayout) {
        StorePage page = new StorePage();
        Bundle args = new Bundle();
        args.putInt("category", category);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(getActivity());
        list.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new ItemAdapter(getActivity(), items);
        list.setAdapter(adapter);
        new StoreLoader(getActivity(), new AdListener2() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed(AdError error) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onCampaignsLoaded(ArrayList campaigns) {
                items.clear();
                items.addAll(campaigns);
                adapter.notifyDataSetChanged();
            }
        }).load(getArguments().getInt("category"), 20, 1);
        return list;
    }

    /**
     * True when the grid is scrolled down, so a downward drag belongs to it.
     */
    public boolean canScrollUp() {
        return list != null && list.canScrollVertically(-1);
    }
}
