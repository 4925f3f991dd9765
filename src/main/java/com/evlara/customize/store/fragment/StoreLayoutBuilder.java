package com.evlara.customize.store.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlara.customize.base.common.util.BitmapDecoder;
import com.evlara.customize.base.common.util.DensityUtil;
import com.evlara.customize.store.StoreConfig;
import com.evlara.customize.store.UiResources;
import com.evlara.customize.store.widget.scroll.ScrollLayout;

/**
 * Builds the whole store screen in code. Sizes are in dp through DensityUtil unless noted, and -1
 * / -2 are MATCH_PARENT / WRAP_CONTENT.
 */
public class StoreLayoutBuilder {

    /**
     * One shared color for every divider and spacer strip, so they all change together.
     */
    private static int dividerColor = Color.parseColor("#f5f5f5");

    /**
     * Root is a vertical column: toolbar, a 1dp divider, then the scrollable content. Only views
     * given a ViewIds id can be looked up by id later.
     */
    public static ViewGroup createLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(context);
        toolbar.setId(UiResources.ViewIds.toolbar);
        int toolbarHeight = DensityUtil.dpToPx(context, 62);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(-1, toolbarHeight));
        toolbar.setBackgroundColor(Color.WHITE);
        addToolbarContents(toolbar);
        linearLayout.addView(toolbar);

        View line = new View(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, DensityUtil.dpToPx(context, 1));
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(dividerColor);
        linearLayout.addView(line);

        // Added last, so its match-parent height gets what the toolbar and divider leave.
        ScrollLayout scrollLayout = new ScrollLayout(context);
        scrollLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        scrollLayout.setId(UiResources.ViewIds.content);
        addBody(scrollLayout);

        linearLayout.addView(scrollLayout);
        return linearLayout;
    }

    /**
     * Back icon first, then title. The title has no text here, so it shows nothing until one is
     * set.
     */
    private static void addToolbarContents(Toolbar toolbar) {
        Context context = toolbar.getContext();

        ImageView back = new ImageView(context);
        back.setId(UiResources.ViewIds.back);
        // A 40dp box with 10dp padding on every side leaves 20dp for the back bitmap.
        LinearLayout.LayoutParams backParam = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 40), DensityUtil.dpToPx(context, 40));
        back.setLayoutParams(backParam);
        back.setImageBitmap(BitmapDecoder.decode(StoreConfig.getBackIcon()));
        int padding = DensityUtil.dpToPx(context, 10);
        back.setPadding(padding, padding, padding, padding);
        toolbar.addView(back);

        TextView title = new TextView(context);
        title.setId(UiResources.ViewIds.title);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(-2, -2);
        title.setLayoutParams(titleParam);
        title.setTextColor(UiResources.TextColors.mediumGray);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        toolbar.addView(title);
    }

    /**
     * Stacks the body and a white loading cover in one container.
     */
    private static void addBody(ViewGroup coordinatorLayout) {
        Context context = coordinatorLayout.getContext();
        final LinearLayout linearBody = new LinearLayout(context);
        linearBody.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        linearBody.setId(UiResources.ViewIds.body);
        linearBody.setOrientation(LinearLayout.VERTICAL);
        addListSection(linearBody);
        coordinatorLayout.addView(linearBody);

        // Added after the body. Children draw in index order, so where the container overlaps
        // them, this cover hides the body while it is visible.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(UiResources.ViewIds.loadingLayout);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        relativeLayout.setBackgroundColor(Color.WHITE);
        addLoadingIndicator(relativeLayout);
        coordinatorLayout.addView(relativeLayout);
    }

    /**
     * Column order is header, tab bar, divider, pager. The pager is last so its match-parent
     * height fills the rest.
     */
    private static void addListSection(LinearLayout layoutParam) {
        Context context = layoutParam.getContext();
        LinearLayout combinedLayout = new LinearLayout(context);
        combinedLayout.setId(UiResources.ViewIds.header);
        // these margins are never applied to the view
        LinearLayout.LayoutParams combinedParams = new LinearLayout.LayoutParams(-1, -2);
        combinedParams.setMargins(0, DensityUtil.dpToPx(context, 19), 0, 0);
        combinedLayout.setOrientation(LinearLayout.VERTICAL);
        combinedLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
        combinedLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addTabSection(combinedLayout);
        layoutParam.addView(combinedLayout);

        // Tab bar directly under the header. addTabs fills it with the APP and GAME tabs.
        LinearLayout selectTabLayout = new LinearLayout(context);
        selectTabLayout.setId(UiResources.ViewIds.tabBar);
        LinearLayout.LayoutParams selectParams = new LinearLayout.LayoutParams(-1, -2);
        selectTabLayout.setBackgroundColor(Color.WHITE);
        selectTabLayout.setLayoutParams(selectParams);
        addTabs(selectTabLayout);
        layoutParam.addView(selectTabLayout);

        View view = new View(context);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(-1, DensityUtil.dpToPx(context, 1));
        view.setLayoutParams(viewParam);
        view.setBackgroundColor(dividerColor);
        layoutParam.addView(view);

        ViewPager viewPager = new ViewPager(context);
        viewPager.setId(UiResources.ViewIds.pager);
        LinearLayout.LayoutParams viewPagerParams = new LinearLayout.LayoutParams(-1, -1);
        viewPager.setLayoutParams(viewPagerParams);
        viewPager.setBackgroundColor(Color.WHITE);
        layoutParam.addView(viewPager);
    }

    /**
     * Default-style spinner centered in the loading cover.
     */
    private static void addLoadingIndicator(RelativeLayout relativeLayout) {
        ProgressBar progressBar = new ProgressBar(relativeLayout.getContext(), null, android.R.attr.progressBarStyle);
        progressBar.setId(UiResources.ViewIds.progress);
        RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(-2, -2);
        // 13 is RelativeLayout.CENTER_IN_PARENT.
        loadingParam.addRule(13);
        progressBar.setLayoutParams(loadingParam);
        relativeLayout.addView(progressBar);
    }

    /**
     * Optional banner, then the HOT block, then an 8dp spacer that separates them from the tab
     * bar.
     */
    private static void addTabSection(LinearLayout combinedLayout) {
        Context context = combinedLayout.getContext();
        // With showBanner false no banner view is created, so a lookup of ViewIds.banner finds
        // nothing.
        if (StoreConfig.showBanner) {
            LinearLayout banner = new LinearLayout(context);
            banner.setId(UiResources.ViewIds.banner);
            banner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            addBannerSection(banner);
            // Starts GONE, so it takes no space until something makes it visible.
            banner.setVisibility(View.GONE);
            combinedLayout.addView(banner);
        }
        LinearLayout llHot = new LinearLayout(context);
        llHot.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // 5dp bottom padding keeps the hot list off the spacer below.
        llHot.setPadding(0, 0, 0, DensityUtil.dpToPx(context, 5));
        llHot.setOrientation(LinearLayout.VERTICAL);
        addHotSection(llHot);
        combinedLayout.addView(llHot);

        View view = new View(context);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(-1, DensityUtil.dpToPx(context, 8));
        view.setBackgroundColor(dividerColor);
        view.setLayoutParams(viewParam);
        combinedLayout.addView(view);
    }

    /**
     * The button row is placed BELOW the panel by id. The panel must keep its id and stay a
     * sibling in this same RelativeLayout, or the rule cannot resolve.
     */
    private static void addHeaderPanel(RelativeLayout relativeLayout) {
        Context context = relativeLayout.getContext();
        RelativeLayout panelLayout = new RelativeLayout(context);

        // Wraps content and gets no children here, so it measures empty unless filled elsewhere.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        panelLayout.setId(UiResources.ViewIds.panel);
        panelLayout.setLayoutParams(layoutParams);
        relativeLayout.addView(panelLayout);

        RelativeLayout llLayout = new RelativeLayout(context);
        llLayout.setId(UiResources.ViewIds.buttonRow);
        RelativeLayout.LayoutParams lpLl = new RelativeLayout.LayoutParams(-1, -2);
        lpLl.addRule(RelativeLayout.BELOW, panelLayout.getId());
        // 14dp margin on left, top and right; none at the bottom.
        lpLl.setMargins(DensityUtil.dpToPx(context, 14), DensityUtil.dpToPx(context, 14), DensityUtil.dpToPx(context, 14), 0);
        llLayout.setLayoutParams(lpLl);
        addButtonRow(llLayout);
        relativeLayout.addView(llLayout);
    }

    /**
     * White panel holding the header panel and button row, followed by an 8dp spacer.
     */
    private static void addBannerSection(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        RelativeLayout headerPanel = new RelativeLayout(context);
        LinearLayout.LayoutParams lpPanel = new LinearLayout.LayoutParams(-1, -2);
        // The 50 on the left and right is in raw pixels, not dp, so that gap does not scale with
        // density; top and bottom are 10dp.
        headerPanel.setPadding(50, DensityUtil.dpToPx(context, 10), 50, DensityUtil.dpToPx(context, 10));
        headerPanel.setBackgroundColor(Color.WHITE);
        headerPanel.setLayoutParams(lpPanel);
        addHeaderPanel(headerPanel);
        linearLayout.addView(headerPanel);

        View view = new View(context);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(-1, DensityUtil.dpToPx(context, 8));
        view.setLayoutParams(viewParam);
        view.setBackgroundColor(dividerColor);
        linearLayout.addView(view);
    }

    /**
     * Two fixed 130x30dp buttons: "Try it out" at the left edge by default, "Refresh" pinned
     * right. Both fit without overlap only when the row is at least 260dp wide, after the 14dp
     * margins and the 50px panel padding are taken off.
     */
    private static void addButtonRow(RelativeLayout relativeLayout) {
        Context context = relativeLayout.getContext();

        LinearLayout download = new LinearLayout(context);
        download.setId(UiResources.ViewIds.tryButton);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 130), DensityUtil.dpToPx(context, 30));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#ff99cc00"));
        drawable.setCornerRadius(DensityUtil.dpToPx(context, 5));

        download.setLayoutParams(btnParams);
        // setBackground exists only from API 16 (Jelly Bean); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            download.setBackground(drawable);
        } else {
            download.setBackgroundDrawable(drawable);
        }
        download.setGravity(Gravity.CENTER_VERTICAL);
        download.setOrientation(LinearLayout.HORIZONTAL);
        // Left padding only, so icon and label start 22dp in from the left and stay vertically
        // centered.
        download.setPadding(DensityUtil.dpToPx(context, 22), 0, 0, 0);

        addTryButton(download);
        relativeLayout.addView(download);

        LinearLayout refresh = new LinearLayout(context);
        refresh.setId(UiResources.ViewIds.refreshButton);
        RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 130), DensityUtil.dpToPx(context, 30));
        // Without this rule both buttons would sit at the left edge on top of each other.
        refreshParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        refresh.setLayoutParams(refreshParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#ff0099cc"));
        gradientDrawable.setCornerRadius(DensityUtil.dpToPx(context, 5));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            refresh.setBackground(gradientDrawable);
        } else {
            refresh.setBackgroundDrawable(gradientDrawable);
        }
        refresh.setOrientation(LinearLayout.HORIZONTAL);
        refresh.setGravity(Gravity.CENTER_VERTICAL);
        // 25dp left padding here against 22dp on the try button, so the two labels start at
        // different insets.
        refresh.setPadding(DensityUtil.dpToPx(context, 25), 0, 0, 0);
        addRefreshButton(refresh);
        relativeLayout.addView(refresh);
    }

    /**
     * HOT header row, a 1dp divider, then a horizontal-strip list with a fixed height.
     */
    private static void addHotSection(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        LinearLayout derivedLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        derivedLayout.setLayoutParams(layoutParams);
        derivedLayout.setOrientation(LinearLayout.HORIZONTAL);
        addHotTitle(derivedLayout);
        derivedLayout.setPadding(DensityUtil.dpToPx(context, 15), 0, 0, 0);
        derivedLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(derivedLayout);

        View view = new View(context);
        view.setId(UiResources.ViewIds.hotDivider);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(-1, DensityUtil.dpToPx(context, 1));
        view.setBackgroundColor(dividerColor);
        view.setLayoutParams(viewParam);
        linearLayout.addView(view);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setId(UiResources.ViewIds.hotList);
        // Fixed at 90dp regardless of content, so item views must fit that height.
        LinearLayout.LayoutParams recyclerLayoutParam = new LinearLayout.LayoutParams(-1, DensityUtil.dpToPx(context, 90));
        recyclerView.setLayoutParams(recyclerLayoutParam);
        recyclerView.requestDisallowInterceptTouchEvent(true);
        linearLayout.addView(recyclerView);
    }

    /**
     * 15dp flame-style icon followed by the "HOT" label. The icon has no id.
     */
    private static void addHotTitle(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        ImageView hotImage = new ImageView(context);
        LinearLayout.LayoutParams hotImageParam = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 15), DensityUtil.dpToPx(context, 15));
        hotImage.setImageBitmap(BitmapDecoder.decode(StoreConfig.getHotIcon()));
        hotImage.setLayoutParams(hotImageParam);
        linearLayout.addView(hotImage);

        TextView hotTitle = new TextView(context);
        hotTitle.setId(UiResources.ViewIds.hotTitle);
        LinearLayout.LayoutParams hotTitleParam = new LinearLayout.LayoutParams(-1, -2);
        hotTitle.setLayoutParams(hotTitleParam);
        hotTitle.setCompoundDrawablePadding(DensityUtil.dpToPx(context, 6));
        hotTitle.setGravity(Gravity.CENTER_VERTICAL);
        hotTitle.setPadding(DensityUtil.dpToPx(context, 6), 0, 0, 0);
        hotTitle.setText("HOT");
        hotTitle.setTextColor(UiResources.TextColors.mediumGray);
        hotTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        linearLayout.addView(hotTitle);
    }

    /**
     * 12dp icon plus white "Refresh" label, 7dp apart.
     */
    private static void addRefreshButton(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        ImageView refreshImage = new ImageView(context);
        LinearLayout.LayoutParams linearRefresh = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 12), DensityUtil.dpToPx(context, 12));
        refreshImage.setLayoutParams(linearRefresh);
        refreshImage.setImageBitmap(BitmapDecoder.decode(StoreConfig.getRefreshIcon()));
        linearLayout.addView(refreshImage);

        TextView refresh = new TextView(context);
        refresh.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        refresh.setGravity(Gravity.CENTER);
        refresh.setText("Refresh");
        refresh.setTextColor(Color.WHITE);
        refresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        refresh.setPadding(DensityUtil.dpToPx(context, 7), 0, 0, 0);
        linearLayout.addView(refresh);
    }

    /**
     * 12dp icon plus white "Try it out" label, 7dp apart.
     */
    private static void addTryButton(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 12), DensityUtil.dpToPx(context, 12));
        imageView.setLayoutParams(btnParam);
        imageView.setImageBitmap(BitmapDecoder.decode(StoreConfig.getTryIcon()));
        linearLayout.addView(imageView);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-2, -2);
        textView.setLayoutParams(textParams);
        textView.setText("Try it out");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        textView.setPadding(DensityUtil.dpToPx(context, 7), 0, 0, 0);
        linearLayout.addView(textView);
    }

    /**
     * Two equal-width tabs. Text turns light orange when selected or pressed, otherwise medium
     * gray.
     */
    private static void addTabs(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        // A ColorStateList takes the first matching state set. The empty set matches everything,
        // so it must stay last or it would mask selected and pressed.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                {android.R.attr.state_selected},
                {android.R.attr.state_pressed},
                {}
        }, new int[]{context.getResources().getColor(android.R.color.holo_orange_light),
                context.getResources().getColor(android.R.color.holo_orange_light),
                UiResources.TextColors.mediumGray});

        CheckedTextView app = new CheckedTextView(context);
        // Zero width with weight 1 on both tabs splits the bar into two equal halves.
        LinearLayout.LayoutParams lltApp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        app.setId(UiResources.ViewIds.appTab);
        app.setLayoutParams(lltApp);
        app.setGravity(Gravity.CENTER);
        // 10dp above and below the text sets the tab bar height, since the bar wraps its content.
        app.setPadding(0, DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10));
        app.setText("APP");
        app.setTextColor(colorStateList);
        linearLayout.addView(app);

        CheckedTextView game = new CheckedTextView(context);
        game.setId(UiResources.ViewIds.gameTab);
        LinearLayout.LayoutParams gameParam = new LinearLayout.LayoutParams(0, -2, 1.0f);
        game.setLayoutParams(gameParam);
        game.setGravity(Gravity.CENTER);
        game.setPadding(0, DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10));
        game.setText("GAME");
        game.setTextColor(colorStateList);
        linearLayout.addView(game);
    }
}
