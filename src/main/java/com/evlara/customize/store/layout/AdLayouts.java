/*
 * Builds the ad section of the store header in code: the campaign's own view, a button bar under
 * it and a red "AD" label. addAdContent is the only public entry point. It places the ad view,
 * then a bar with a try button on the left and a refresh button on the right, each an icon
 * followed by white text. StoreFragment looks up the ids set here on the try and refresh buttons
 * to register the store and to listen for refresh clicks.
 */
package com.evlara.customize.store.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.store.StoreConfig;
import com.evlara.customize.store.UiResources;
import com.evlara.customize.base.common.util.BitmapDecoder;
import com.evlara.customize.base.common.util.DensityUtil;

public class AdLayouts {
    /**
     * Adds a 12dp icon and then the white 15sp "Refresh" text, padded 7dp from the icon; the
     * parent is the horizontal LinearLayout from addActionButtons.
     */
    private static void addRefreshLabel(LinearLayout parent) {
        Context context = parent.getContext();
        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 12), DensityUtil.dpToPx(context, 12));
        image.setLayoutParams(params);
        image.setImageBitmap(BitmapDecoder.decode(StoreConfig.getRefreshIcon()));
        parent.addView(image);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText("Refresh");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setPadding(DensityUtil.dpToPx(context, 7), 0, 0, 0);
        parent.addView(textView);
    }

    /**
     * Places two 130x30dp rounded buttons in a RelativeLayout: the try button has no alignment
     * rule, so it sits at the left, and the refresh button is aligned to the parent's right edge.
     */
    private static void addActionButtons(RelativeLayout parent) {
        Context context = parent.getContext();
        LinearLayout tryButton = new LinearLayout(context);
        tryButton.setId(UiResources.ViewIds.tryButton);
        RelativeLayout.LayoutParams tryButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 130), DensityUtil.dpToPx(context, 30));
        tryButton.setLayoutParams(tryButtonParams);
        GradientDrawable tryBackground = new GradientDrawable();
        tryBackground.setColor(Color.parseColor("#ff99cc00"));
        tryBackground.setCornerRadius(DensityUtil.dpToPx(context, 5));
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tryButton.setBackground(tryBackground);
        } else {
            tryButton.setBackgroundDrawable(tryBackground);
        }
        tryButton.setGravity(Gravity.CENTER_VERTICAL);
        tryButton.setOrientation(LinearLayout.HORIZONTAL);
        // Left padding with vertical centering places the icon and label inside the button, and
        // the horizontal orientation keeps the icon before the text.
        tryButton.setPadding(DensityUtil.dpToPx(context, 22), 0, 0, 0);
        addTryLabel(tryButton);
        parent.addView(tryButton);

        LinearLayout refreshButton = new LinearLayout(context);
        refreshButton.setId(UiResources.ViewIds.refreshButton);
        RelativeLayout.LayoutParams refreshButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 130), DensityUtil
                .dpToPx(context, 30));
        refreshButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        refreshButton.setLayoutParams(refreshButtonParams);
        GradientDrawable refreshBackground = new GradientDrawable();
        refreshBackground.setColor(Color.parseColor("#ff0099cc"));
        refreshBackground.setCornerRadius(DensityUtil.dpToPx(context, 5));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            refreshButton.setBackground(refreshBackground);
        } else {
            refreshButton.setBackgroundDrawable(refreshBackground);
        }
        refreshButton.setOrientation(LinearLayout.HORIZONTAL);
        refreshButton.setGravity(Gravity.CENTER_VERTICAL);
        refreshButton.setPadding(DensityUtil.dpToPx(context, 25), 0, 0, 0);
        addRefreshLabel(refreshButton);
        parent.addView(refreshButton);
    }

    /**
     * Requires ad.getView() to be non-null; the parent receives three children in order: the ad
     * view, the button bar and the label.
     */
    public static void addAdContent(RelativeLayout parent, AdCampaign ad) {
        Context context = parent.getContext();
        View adView = ad.getView();
        // A view can have only one parent, so the ad view is detached from any earlier one;
        // removeAllViews also drops that parent's other children.
        ViewGroup container = (ViewGroup) adView.getParent();
        if (container != null) {
            container.removeAllViews();
        }

        // The id lets the button bar below be positioned relative to the ad view.
        adView.setId(UiResources.ViewIds.adView);
        int height = DensityUtil.dpToPx(context, 150);
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(adViewParams);
        parent.addView(adView);

        RelativeLayout buttonContainer = new RelativeLayout(context);
        buttonContainer.setId(UiResources.ViewIds.buttonBar);
        RelativeLayout.LayoutParams buttonContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                .WRAP_CONTENT);
        // Depends on the ad view carrying the id set above; without it the BELOW rule has nothing
        // to anchor to.
        buttonContainerParams.addRule(RelativeLayout.BELOW, adView.getId());
        buttonContainerParams.setMargins(DensityUtil.dpToPx(context, 14), DensityUtil.dpToPx(context, 14), DensityUtil.dpToPx(context, 14), DensityUtil
                .dpToPx(context, 14));
        buttonContainer.setLayoutParams(buttonContainerParams);
        addActionButtons(buttonContainer);
        parent.addView(buttonContainer);

        // Added last with no rules, the label sits at the top-left corner and is drawn over the ad
        // view.
        TextView indicator = new TextView(context);
        indicator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                .WRAP_CONTENT));
        indicator.setPadding(DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 2), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 2));
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        indicator.setTextColor(Color.WHITE);
        indicator.setBackgroundColor(Color.RED);
        indicator.setText("AD");
        parent.addView(indicator);
    }

    /**
     * Same icon-and-text pattern as addRefreshLabel, with the try icon and the text "Try it out".
     */
    private static void addTryLabel(LinearLayout parent) {
        Context context = parent.getContext();
        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 12), DensityUtil.dpToPx(context, 12));
        image.setLayoutParams(params);
        image.setImageBitmap(BitmapDecoder.decode(StoreConfig.getTryIcon()));
        parent.addView(image);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        textView.setText("Try it out");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setPadding(DensityUtil.dpToPx(context, 7), 0, 0, 0);
        parent.addView(textView);
    }
}
