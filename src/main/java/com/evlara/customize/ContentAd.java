/*
 * loadAd builds a fresh AdController for each load and keeps the campaign its onCampaignReady
 * delivers. registerView then puts the click and touch listeners on a view tree, and clicks go to
 * AdManager2. destory unregisters the view, destroys the controller and drops the host listener.
 */
package com.evlara.customize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.core.AdController;
import com.evlara.customize.core.AdListener2;
import com.evlara.customize.core.AdManager2;
import com.evlara.customize.core.util.ImageLoader;

/**
 * A native ad that the host app lays out itself: it loads one campaign of a placement, hands out
 * its fields, and turns clicks on the registered view into campaign clicks. A touch listener set
 * by the host sees each touch first; returning true keeps that touch from becoming a click.
 */
public class ContentAd {
    private final Context context;
    private final int placement;
    private AdController controller;
    private AdListener listener;
    private AdCampaign campaign;
    /**
     * Volatile so isAdLoaded sees the write made in the load callback, whatever thread asks.
     */
    private volatile boolean loaded;
    private Drawable loadingBg;
    private int loadingBgColor;
    private View registeredView;
    private View.OnTouchListener touchListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click before any campaign has loaded does nothing, not even the host callback.
            if (campaign == null) {
                return;
            }
            if (listener != null) {
                listener.onAdClicked();
            }
            // The loading background from setLoadingBg goes along, still null and 0 when it was
            // never set.
            AdManager2.getInstance(context).handleCampaignClick(campaign, loadingBg, loadingBgColor);
        }
    };

    private final View.OnTouchListener touchForwarder = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With no host listener this returns false, so the touch goes on to the view's click
            // handling.
            return touchListener != null && touchListener.onTouch(v, event);
        }
    };

    public ContentAd(Context context, int placement) {
        this.context = context;
        this.placement = placement;
    }

    public void setLoadingBg(Drawable drawable, int color) {
        this.loadingBg = drawable;
        this.loadingBgColor = color;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // A reload drops the previous controller first; the old campaign stays in the field until
        // the new one is ready.
        if (controller != null) {
            controller.destroy();
        }
        // isAdLoaded reads false from here until onCampaignReady fires for this load.
        loaded = false;
        controller = new AdController(context, placement);
        controller.setListener(new AdListener2() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onCampaignReady(AdCampaign ad) {
                campaign = ad;
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailed(AdError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        controller.loadAd();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    private void bind(View view, boolean on) {
        view.setOnClickListener(on ? clickListener : null);
        view.setOnTouchListener(on ? touchForwarder : null);
        // Each descendant gets the same listeners, or loses them when on is false, so a click
        // anywhere in the tree counts.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i), on);
            }
        }
    }

    /**
     * Makes the view and all its children open the campaign when clicked, and records the
     * impression.
     */
    public void registerView(View view) {
        // Only one view is registered at a time; the previous view tree is unbound first.
        unregisterView();
        registeredView = view;
        bind(view, true);
        // The impression is recorded only when a campaign is already loaded; registering earlier
        // records none, and onCampaignReady does not record it afterwards.
        if (campaign != null) {
            AdManager2.getInstance(context).trackImpression(campaign, null);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            bind(registeredView, false);
            registeredView = null;
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public static void displayImage(Campaign.Image image, ImageView view) {
        // Any null among image, URL and view makes this a no-op.
        if (image != null && image.getUrl() != null && view != null) {
            new ImageLoader(view).load(image.getUrl());
        }
    }

    public void destory() {
        unregisterView();
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
        // With the listener gone, a later callback finds it null and tells the host nothing.
        listener = null;
    }
}
