/*
 * Builds the store screen entirely in code as a view tree and tags key views with ids from
 * UiResources.ViewIds so they can be found with findViewById. createLayout is the only public
 * method: it stacks a toolbar, a divider and a ScrollLayout, then each private helper fills the
 * parent it is given, reading the Context from that parent. The body holds a header (optional
 * banner, HOT title and horizontal list), an APP/GAME tab bar and a ViewPager, followed by a white
 * loading overlay with a centred spinner. The only shared state is dividerColor plus the static
 * settings read from StoreConfig.
 */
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
 * Builds the whole store screen in code. Sizes are in dp through DensityUtil unless noted.
 */
public class StoreLayoutBuilder {

    /**
     * One colour used for every divider strip on the screen, both the 1 dp lines and the 8 dp
     * gaps; it is static and not final, so a change affects only layouts built afterwards.
     */
    private static int dividerColor = Color.parseColor("#f5f5f5");

    /**
     * Returns a vertical LinearLayout that fills its parent: a 62 dp white toolbar, a 1 dp
     * divider, then the content area. The tree comes back unattached, with no data or click
     * handling bound.
     */
    public static ViewGroup createLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(context);
        toolbar.setId(UiResources.ViewIds.toolbar);
        // Converted from dp so the bar keeps the same physical height across screen densities.
        int toolbarHeight = DensityUtil.dpToPx(context, 62);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight));
        toolbar.setBackgroundColor(Color.WHITE);
        // Filled before being added, so the back icon is the toolbar's first child and the title
        // its second.
        addToolbarContents(toolbar);
        linearLayout.addView(toolbar);

        View line = new View(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 1));
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(dividerColor);
        linearLayout.addView(line);

        // Receives exactly two children from addBody: the list body first, then the loading
        // overlay.
        ScrollLayout scrollLayout = new ScrollLayout(context);
        scrollLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollLayout.setId(UiResources.ViewIds.content);
        addBody(scrollLayout);

        linearLayout.addView(scrollLayout);
        return linearLayout;
    }

    /**
     * Adds a 40 dp square back icon with 10 dp padding on every side, leaving a 40 - 2 * 10 = 20
     * dp image area, followed by the title TextView. No title text is set here.
     */
    private static void addToolbarContents(Toolbar toolbar) {
        Context context = toolbar.getContext();

        ImageView back = new ImageView(context);
        back.setId(UiResources.ViewIds.back);
        LinearLayout.LayoutParams backParam = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 40), DensityUtil.dpToPx(context, 40));
        back.setLayoutParams(backParam);
        back.setImageBitmap(BitmapDecoder.decode(StoreConfig.getBackIcon()));
        int padding = DensityUtil.dpToPx(context, 10);
        back.setPadding(padding, padding, padding, padding);
        toolbar.addView(back);

        TextView title = new TextView(context);
        title.setId(UiResources.ViewIds.title);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(titleParam);
        title.setTextColor(UiResources.TextColors.mediumGray);
        // Given in sp, so the 20 scales with the user's font size setting, unlike the dp sizes
        // used elsewhere.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        toolbar.addView(title);
    }

    /**
     * Body and loading overlay are siblings. The body is filled by addListSection before being
     * attached, and the overlay is a full-size white RelativeLayout tagged loadingLayout whose
     * only child is the progress spinner.
     */
    private static void addBody(ViewGroup scrollLayout) {
        Context context = scrollLayout.getContext();
        final LinearLayout linearBody = new LinearLayout(context);
        linearBody.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        linearBody.setId(UiResources.ViewIds.body);
        linearBody.setOrientation(LinearLayout.VERTICAL);
        addListSection(linearBody);
        scrollLayout.addView(linearBody);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(UiResources.ViewIds.loadingLayout);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(Color.WHITE);
        addLoadingIndicator(relativeLayout);
        scrollLayout.addView(relativeLayout);
    }

    /**
     * Stacks four children into the body in order: the header (banner, HOT section, 8 dp gap), the
     * APP/GAME tab bar, a 1 dp divider and the white ViewPager tagged pager.
     */
    private static void addListSection(LinearLayout body) {
        Context context = body.getContext();
        LinearLayout header = new LinearLayout(context);
        header.setId(UiResources.ViewIds.header);
        // these margins are never applied to the view
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(0, DensityUtil.dpToPx(context, 19), 0, 0);
        header.setOrientation(LinearLayout.VERTICAL);
        // The header takes the platform's background_light colour, while the tab bar and pager use
        // plain white.
        header.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        addTabSection(header);
        body.addView(header);

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setId(UiResources.ViewIds.tabBar);
        LinearLayout.LayoutParams tabBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabBar.setBackgroundColor(Color.WHITE);
        tabBar.setLayoutParams(tabBarParams);
        addTabs(tabBar);
        body.addView(tabBar);

        View view = new View(context);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 1));
        view.setLayoutParams(viewParam);
        view.setBackgroundColor(dividerColor);
        body.addView(view);

        ViewPager viewPager = new ViewPager(context);
        viewPager.setId(UiResources.ViewIds.pager);
        LinearLayout.LayoutParams viewPagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerParams);
        viewPager.setBackgroundColor(Color.WHITE);
        body.addView(viewPager);
    }

    /**
     * Centres the spinner in the overlay with CENTER_IN_PARENT. Passing progressBarStyle as the
     * default style attribute gives the indeterminate circular spinner rather than a horizontal
     * bar.
     */
    private static void addLoadingIndicator(RelativeLayout relativeLayout) {
        ProgressBar progressBar = new ProgressBar(relativeLayout.getContext(), null, android.R.attr.progressBarStyle);
        progressBar.setId(UiResources.ViewIds.progress);
        RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(loadingParam);
        relativeLayout.addView(progressBar);
    }

    /**
     * Builds the header content: the banner only when StoreConfig.showBanner is true, then the HOT
     * section with 5 dp bottom padding, then an 8 dp divider gap. With the flag false, the header
     * starts at the HOT title and no view in the tree carries the banner, panel, buttonRow,
     * tryButton or refreshButton ids.
     */
    private static void addTabSection(LinearLayout header) {
        Context context = header.getContext();
        if (StoreConfig.showBanner) {
            LinearLayout banner = new LinearLayout(context);
            banner.setId(UiResources.ViewIds.banner);
            banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            addBannerSection(banner);
            // The banner starts GONE, so it takes no space until something makes it visible
            // through its banner id.
            banner.setVisibility(View.GONE);
            header.addView(banner);
        }
        LinearLayout hotSection = new LinearLayout(context);
        hotSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hotSection.setPadding(0, 0, 0, DensityUtil.dpToPx(context, 5));
        hotSection.setOrientation(LinearLayout.VERTICAL);
        addHotSection(hotSection);
        header.addView(hotSection);

        View view = new View(context);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 8));
        view.setBackgroundColor(dividerColor);
        view.setLayoutParams(viewParam);
        header.addView(view);
    }

    /**
     * Adds a wrap-content RelativeLayout tagged panel, with nothing placed inside it here, and
     * puts the button row below it. The row has 14 dp margins on its left, top and right sides.
     */
    private static void addHeaderPanel(RelativeLayout relativeLayout) {
        Context context = relativeLayout.getContext();
        RelativeLayout panelLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelLayout.setId(UiResources.ViewIds.panel);
        panelLayout.setLayoutParams(layoutParams);
        relativeLayout.addView(panelLayout);

        RelativeLayout buttonRow = new RelativeLayout(context);
        buttonRow.setId(UiResources.ViewIds.buttonRow);
        RelativeLayout.LayoutParams buttonRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The panel's id is set before this rule is built from panel.getId(); reading it earlier
        // would yield View.NO_ID, and the rule would not reference the panel at all.
        buttonRowParams.addRule(RelativeLayout.BELOW, panelLayout.getId());
        buttonRowParams.setMargins(DensityUtil.dpToPx(context, 14), DensityUtil.dpToPx(context, 14), DensityUtil.dpToPx(context, 14), 0);
        buttonRow.setLayoutParams(buttonRowParams);
        addButtonRow(buttonRow);
        relativeLayout.addView(buttonRow);
    }

    /**
     * Wraps the header panel in a white RelativeLayout and adds an 8 dp divider gap under it. The
     * horizontal padding of 50 is passed as raw pixels, while the 10 dp vertical padding goes
     * through dpToPx, so the side inset's physical size varies with screen density.
     */
    private static void addBannerSection(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        RelativeLayout headerPanel = new RelativeLayout(context);
        LinearLayout.LayoutParams lpPanel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerPanel.setPadding(50, DensityUtil.dpToPx(context, 10), 50, DensityUtil.dpToPx(context, 10));
        headerPanel.setBackgroundColor(Color.WHITE);
        headerPanel.setLayoutParams(lpPanel);
        addHeaderPanel(headerPanel);
        linearLayout.addView(headerPanel);

        View view = new View(context);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 8));
        view.setLayoutParams(viewParam);
        view.setBackgroundColor(dividerColor);
        linearLayout.addView(view);
    }

    /**
     * Two fixed 130 x 30 dp rounded buttons share the row: Try keeps the default top-left
     * position, and Refresh is pinned to the right edge with ALIGN_PARENT_RIGHT. Example: in a 300
     * dp-wide row they cover 0 to 130 and 170 to 300 dp, leaving a 40 dp gap; in rows narrower
     * than 260 dp they overlap.
     */
    private static void addButtonRow(RelativeLayout relativeLayout) {
        Context context = relativeLayout.getContext();

        LinearLayout tryButton = new LinearLayout(context);
        tryButton.setId(UiResources.ViewIds.tryButton);
        RelativeLayout.LayoutParams tryButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 130), DensityUtil.dpToPx(context, 30));
        GradientDrawable tryBackground = new GradientDrawable();
        tryBackground.setColor(Color.parseColor("#ff99cc00"));
        // The radius goes through dpToPx because GradientDrawable takes the corner radius in
        // pixels.
        tryBackground.setCornerRadius(DensityUtil.dpToPx(context, 5));

        tryButton.setLayoutParams(tryButtonParams);
        // setBackground exists only from API 16 (Jelly Bean); older releases use the deprecated
        // setBackgroundDrawable to set the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tryButton.setBackground(tryBackground);
        } else {
            tryButton.setBackgroundDrawable(tryBackground);
        }
        tryButton.setGravity(Gravity.CENTER_VERTICAL);
        tryButton.setOrientation(LinearLayout.HORIZONTAL);
        // Left padding plus CENTER_VERTICAL gravity lays out the icon and label as a row starting
        // 22 dp in; the Refresh button uses 25 dp instead.
        tryButton.setPadding(DensityUtil.dpToPx(context, 22), 0, 0, 0);

        addTryLabel(tryButton);
        relativeLayout.addView(tryButton);

        LinearLayout refreshButton = new LinearLayout(context);
        refreshButton.setId(UiResources.ViewIds.refreshButton);
        RelativeLayout.LayoutParams refreshButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 130), DensityUtil.dpToPx(context, 30));
        refreshButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        refreshButton.setLayoutParams(refreshButtonParams);
        GradientDrawable refreshBackground = new GradientDrawable();
        refreshBackground.setColor(Color.parseColor("#ff0099cc"));
        refreshBackground.setCornerRadius(DensityUtil.dpToPx(context, 5));

        // Same API 16 split as for the Try button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            refreshButton.setBackground(refreshBackground);
        } else {
            refreshButton.setBackgroundDrawable(refreshBackground);
        }
        refreshButton.setOrientation(LinearLayout.HORIZONTAL);
        refreshButton.setGravity(Gravity.CENTER_VERTICAL);
        refreshButton.setPadding(DensityUtil.dpToPx(context, 25), 0, 0, 0);
        addRefreshLabel(refreshButton);
        relativeLayout.addView(refreshButton);
    }

    /**
     * Builds the HOT block top-down: a title row with 15 dp left padding, a 1 dp divider tagged
     * hotDivider, and a RecyclerView tagged hotList. No layout manager or adapter is attached
     * here, and a RecyclerView lays out no items until both are set.
     */
    private static void addHotSection(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        LinearLayout hotTitleRow = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hotTitleRow.setLayoutParams(layoutParams);
        hotTitleRow.setOrientation(LinearLayout.HORIZONTAL);
        addHotTitle(hotTitleRow);
        hotTitleRow.setPadding(DensityUtil.dpToPx(context, 15), 0, 0, 0);
        hotTitleRow.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(hotTitleRow);

        View view = new View(context);
        view.setId(UiResources.ViewIds.hotDivider);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 1));
        view.setBackgroundColor(dividerColor);
        view.setLayoutParams(viewParam);
        linearLayout.addView(view);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setId(UiResources.ViewIds.hotList);
        // A fixed 90 dp height keeps the section the same size whether or not the list has items.
        LinearLayout.LayoutParams recyclerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 90));
        recyclerView.setLayoutParams(recyclerLayoutParam);
        recyclerView.requestDisallowInterceptTouchEvent(true);
        linearLayout.addView(recyclerView);
    }

    /**
     * Puts a 15 dp HOT icon before a match-parent TextView labelled HOT; the label's 6 dp left
     * padding starts the text 6 dp after the icon.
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
        LinearLayout.LayoutParams hotTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
     * Fills the Refresh button with a 12 dp icon followed by white 15 sp text padded 7 dp from it.
     * With the button's 25 dp left padding, the text begins 25 + 12 + 7 = 44 dp from the button's
     * left edge.
     */
    private static void addRefreshLabel(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        ImageView refreshImage = new ImageView(context);
        LinearLayout.LayoutParams refreshImageParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 12), DensityUtil.dpToPx(context, 12));
        refreshImage.setLayoutParams(refreshImageParams);
        refreshImage.setImageBitmap(BitmapDecoder.decode(StoreConfig.getRefreshIcon()));
        linearLayout.addView(refreshImage);

        TextView refresh = new TextView(context);
        refresh.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        refresh.setGravity(Gravity.CENTER);
        refresh.setText("Refresh");
        refresh.setTextColor(Color.WHITE);
        refresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        refresh.setPadding(DensityUtil.dpToPx(context, 7), 0, 0, 0);
        linearLayout.addView(refresh);
    }

    /**
     * Same structure for the Try button; with its 22 dp left padding, the text begins 22 + 12 + 7
     * = 41 dp from the button's left edge.
     */
    private static void addTryLabel(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams tryImageParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 12), DensityUtil.dpToPx(context, 12));
        imageView.setLayoutParams(tryImageParams);
        imageView.setImageBitmap(BitmapDecoder.decode(StoreConfig.getTryIcon()));
        linearLayout.addView(imageView);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        textView.setText("Try it out");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        textView.setPadding(DensityUtil.dpToPx(context, 7), 0, 0, 0);
        linearLayout.addView(textView);
    }

    /**
     * Builds two equal tabs: each has width 0 and weight 1, so the bar's width is split evenly,
     * for example 360 dp gives 180 dp each. They share one ColorStateList and are tagged appTab
     * and gameTab; neither is marked selected here.
     */
    private static void addTabs(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        // State sets are matched in order and the first match wins, so the empty set must stay
        // last as the default. Selected or pressed tabs take holo_orange_light, and any other
        // state takes mediumGray.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                {android.R.attr.state_selected},
                {android.R.attr.state_pressed},
                {}
        }, new int[]{context.getResources().getColor(android.R.color.holo_orange_light),
                context.getResources().getColor(android.R.color.holo_orange_light),
                UiResources.TextColors.mediumGray});

        CheckedTextView app = new CheckedTextView(context);
        LinearLayout.LayoutParams appParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        app.setId(UiResources.ViewIds.appTab);
        app.setLayoutParams(appParams);
        app.setGravity(Gravity.CENTER);
        app.setPadding(0, DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10));
        app.setText("APP");
        app.setTextColor(colorStateList);
        linearLayout.addView(app);

        CheckedTextView game = new CheckedTextView(context);
        game.setId(UiResources.ViewIds.gameTab);
        LinearLayout.LayoutParams gameParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        game.setLayoutParams(gameParam);
        game.setGravity(Gravity.CENTER);
        game.setPadding(0, DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10));
        game.setText("GAME");
        game.setTextColor(colorStateList);
        linearLayout.addView(game);
    }
}
