/*
 * Hosts the store screen: a collapsible header holding an ad section and a horizontal item row,
 * above two tabbed pages in a ViewPager. A presenter drives it through the StoreView callbacks,
 * which fill the shared item list, swap ad or placeholder views into the ad container and toggle
 * the loading view. onCreate builds the adapters and pages, onViewCreated wires views and
 * listeners, and the first onResume after a view is created starts loading. ScrollListener
 * collapses the header by making its top margin negative, bounded by headerHeight, which
 * measureHeader recomputes when the header content changes.
 */
package com.evlara.customize.store.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.store.StoreConfig;
import com.evlara.customize.store.UiResources;
import com.evlara.customize.store.widget.scroll.ScrollLayout;
import com.evlara.customize.store.layout.StorePage;
import com.evlara.customize.base.common.util.BitmapDecoder;
import com.evlara.customize.base.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoreFragment extends Fragment implements View.OnClickListener, StoreContract.StoreView {
    /**
     * Must be set through setPresenter before onResume and onDestroy, both of which call it
     * without a null check.
     */
    private StoreContract.StorePresenter presenter;
    private RelativeLayout adContainer;
    private View adAnchor;
    private RecyclerView recyclerView;
    private ItemAdapter itemAdapter;
    private ViewPager viewPager;
    /**
     * The same list instance the item adapter reads, so it is cleared and refilled rather than
     * reassigned.
     */
    private List items;
    private CheckedTextView tabFirst;
    private CheckedTextView tabSecond;
    private ScrollLayout scrollView;
    /**
     * Full measured header height in pixels; it is zero until measureHeader runs, which leaves the
     * header with no collapse range.
     */
    private int headerHeight;
    private LinearLayout header;
    /**
     * Makes onResume start loading once per created view; onViewCreated resets it to false.
     */
    private boolean loaded;
    private FragmentListAdapter pagerAdapter;
    /**
     * Two pages whose order matches pager positions 0 and 1; shared with the pager adapter and
     * read by ScrollListener.
     */
    private List pages;
    private RelativeLayout loadingView;
    private String title;
    private View adSection;
    private Toolbar toolbar;

    class PageListener implements ViewPager.OnPageChangeListener {
        private PageListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    tabFirst.setSelected(true);
                    tabSecond.setSelected(false);
                    return;
                case 1:
                    tabSecond.setSelected(true);
                    tabFirst.setSelected(false);
                    return;
                default:
                    return;
            }
        }
    }

    class ScrollListener implements ScrollLayout.ScrollCallback {
        /**
         * Header top margin captured when a drag starts; onDragEnd resets it to zero.
         */
        private float downY;
        private int touchSlop = 0;

        public ScrollListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public void onDragEnd(MotionEvent motionEvent) {
            downY = 0.0f;
        }

        @Override
        public void onDragMove(MotionEvent motionEvent, float distanceX, float distanceY) {
            // The new margin is the starting margin plus the drag distance, clamped at
            // -headerHeight. With headerHeight 300 and a start of -100, a drag of -250 gives -350,
            // clamped to -300 (fully collapsed); a drag of +150 gives 50, which is not negative,
            // so the layout is left unchanged.
            float margin = downY + distanceY;
            if (margin < -headerHeight) {
                margin = -headerHeight;
            }

            if (margin < 0.0f) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, (int) margin, layoutParams.rightMargin, layoutParams.bottomMargin);
                header.setLayoutParams(layoutParams);
            }

        }

        @Override
        public void onDragStart(MotionEvent motionEvent) {
            // The top margin runs from 0, with the header fully shown, down to -headerHeight, with
            // it fully hidden.
            downY = ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin;
        }

        @Override
        public boolean shouldIntercept(MotionEvent motionEvent, boolean dragging, float distanceX, float distanceY) {
            boolean canScrollUp = ((StorePage) pages.get(viewPager.getCurrentItem())).canScrollUp();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
            // The header is still partly visible and can be collapsed further
            boolean headerInRange = layoutParams.topMargin <= 0 && layoutParams.topMargin > -headerHeight;
            boolean pullingDown = distanceY > 0.0f;

            // Takes the gesture while the header can still collapse, once the movement passes the
            // touch slop and is more vertical than horizontal; with a slop of 8, dx 3 and dy -12
            // intercept, while dx 12 and dy 10 do not.
            if (headerInRange && (Math.abs(distanceX) > touchSlop || Math.abs(distanceY) > touchSlop) && Math.abs(distanceX) < Math.abs(distanceY)) {
                return true;
            }

            // Otherwise only a downward pull on a page already at its top is taken, so the header
            // can be expanded again.
            return pullingDown && !canScrollUp;
        }
    }

    /**
     * The title travels in the arguments bundle under "title"; onCreate reads it back and
     * onViewCreated shows it in the toolbar.
     */
    public static StoreFragment newInstance(String title) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    private void createPages() {
        pages = new ArrayList<>();
        pages.add(StorePage.newInstance(1, scrollView));
        pages.add(StorePage.newInstance(2, scrollView));
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAd(AdCampaign ad) {
        // Calls that arrive while the fragment is not visible are dropped.
        if (isVisible()) {
            if (adSection != null) {
                adSection.setVisibility(View.VISIBLE);
            }

            // Needs the container, which exists only when ads are enabled, and an ad that supplies
            // a view; the ad is then sized to full width and 150dp high, centered.
            if (adContainer != null && ad != null && ad.getView() != null) {
                View adView = ad.getView();
                int height = DensityUtil.dpToPx(getActivity(), 150);
                RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adView.setLayoutParams(adViewParams);
                // Re-registers the store against the try button view, dropping any earlier
                // registration first.
                presenter.getStore().unregisterView();
                presenter.getStore().registerView(adAnchor);
                if (adView != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    // The header's height changes with the new ad, so the collapse range is
                    // recomputed.
                    measureHeader();
                }
            }

        }
    }

    public void setPresenter(StoreContract.StorePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItems(List items) {
        if (isVisible()) {
            // Replaces the contents of the shared list in place and shuffles it, so each delivery
            // shows the items in random order.
            this.items.clear();
            this.items.addAll(items);
            Collections.shuffle(this.items);
            itemAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemsReady() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        // With ads enabled, hides the ad section and re-measures so the collapse range matches the
        // shorter header; without ads adSection is null and nothing happens.
        if (adSection != null) {
            adSection.setVisibility(View.GONE);
            measureHeader();
        }

    }

    @Override
    public void hideLoading() {
        // Fills the ad container with a 150dp placeholder image; the loading view itself is not
        // changed here.
        if (isVisible() && adContainer != null) {
            ImageView imageView = new ImageView(getActivity());
            int height = DensityUtil.dpToPx(getActivity(), 150);
            RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(adViewParams);
            imageView.setImageBitmap(BitmapDecoder.decode(StoreConfig.adPlaceholder()));
            adContainer.removeAllViews();
            adContainer.addView(imageView);
        }

    }

    public void measureHeader() {
        // UNSPECIFIED specs, so the header reports its full height even while collapsed or before
        // layout.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The result bounds both the drag clamp and the intercept range in ScrollListener.
        headerHeight = header.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Refresh asks the presenter to create the store again; tab clicks move the pager, whose
        // listener then updates the tab highlight; back finishes the host activity.
        if (id == UiResources.ViewIds.refreshButton) {
            presenter.createStore();
        } else if (id == UiResources.ViewIds.firstTab) {
            viewPager.setCurrentItem(0);
        } else if (id == UiResources.ViewIds.secondTab) {
            viewPager.setCurrentItem(1);
        } else if (id == UiResources.ViewIds.backButton) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters and pages are built once per fragment instance here, before any view exists;
        // onViewCreated attaches them to the views.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
        }

        items = new ArrayList();
        itemAdapter = new ItemAdapter(getActivity(), items);
        createPages();
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), pages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return StoreLayoutBuilder.createLayout(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.clearItems();
        presenter.clearItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume after onViewCreated; store creation is requested only when
        // ads are enabled, and the header is measured so dragging has a range.
        if (!loaded) {
            presenter.load();
            if (StoreConfig.adEnabled) {
                presenter.createStore();
            }

            measureHeader();
            loaded = true;
        }

    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        scrollView = (ScrollLayout) root.findViewById(UiResources.ViewIds.scrollLayout);
        scrollView.setScrollInterceptionListener(new ScrollListener(getActivity()));
        header = (LinearLayout) root.findViewById(UiResources.ViewIds.header);
        // Ad views and the refresh listener are looked up only when ads are enabled; otherwise
        // these fields stay null, which showAd, showError and hideLoading check.
        if (StoreConfig.adEnabled) {
            adSection = root.findViewById(UiResources.ViewIds.adSection);
            adContainer = (RelativeLayout) root.findViewById(UiResources.ViewIds.adContainer);
            adAnchor = root.findViewById(UiResources.ViewIds.tryButton);
            root.findViewById(UiResources.ViewIds.refreshButton).setOnClickListener(this);
        }

        recyclerView = (RecyclerView) root.findViewById(UiResources.ViewIds.itemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(itemAdapter);
        viewPager = (ViewPager) root.findViewById(UiResources.ViewIds.viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabFirst = (CheckedTextView) root.findViewById(UiResources.ViewIds.firstTab);
        tabFirst.setOnClickListener(this);
        tabSecond = (CheckedTextView) root.findViewById(UiResources.ViewIds.secondTab);
        tabSecond.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new PageListener());
        tabFirst.setSelected(true);
        tabSecond.setSelected(false);
        // Makes the next onResume load again for this new view.
        loaded = false;
        loadingView = (RelativeLayout) root.findViewById(UiResources.ViewIds.loadingView);
        toolbar = (Toolbar) root.findViewById(UiResources.ViewIds.toolbar);
        toolbar.findViewById(UiResources.ViewIds.backButton).setOnClickListener(this);
        ((TextView) toolbar.findViewById(UiResources.ViewIds.toolbarTitle)).setText(title);
    }
}
