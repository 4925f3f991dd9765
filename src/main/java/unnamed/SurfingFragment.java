/*
 * Loads the content channel list on a background thread, then builds one text tab per channel
 * above a ViewPager whose pages come from ChannelPagerAdapter. A main-looper handler carries the
 * result back. A failure or an empty list switches the ViewSwitcher to its error child, whose
 * reload button repeats the load. Tab taps move the pager and page changes recolour the tabs, so
 * the two stay in step. The starting page is the channel whose id matches the videoMode argument.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivinex.wifiplus.R;

import java.util.List;
import java.util.Locale;

/**
 * The surfing tab (tab 3 of the main screen, and SurfingActivity's page): the server's content
 * channels as a row of tabs over a ViewPager (ChannelPagerAdapter), opening the channel whose id
 * is given as videoMode (the first one when it is 0 or not found).
 */
public class SurfingFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ViewSwitcher statusSwitcher;
    private LinearLayout tabLayout;
    private ViewPager pager;
    private List<RankedRecord> channels;
    private int videoMode;

    // what == 1: channels loaded (obj), what == 2: loading failed
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The worker thread can finish after onDestroyView has cleared rootView. Dropping the
            // message then keeps it from touching the views of a dead layout.
            if (rootView == null) {
                return;
            }
            // An empty list is handled like a failure, so the user gets the reload view instead of
            // an empty pager.
            if (msg.what == 1 && !((List) msg.obj).isEmpty()) {
                showChannels((List<RankedRecord>) msg.obj);
            } else {
                statusSwitcher.setDisplayedChild(1);
            }
        }
    };

    public static SurfingFragment newInstance(boolean showTitle, int videoMode) {
        SurfingFragment fragment = new SurfingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTitle", showTitle);
        bundle.putInt("videoMode", videoMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_surfing, container, false);
        videoMode = getArguments().getInt("videoMode");
        rootView.findViewById(R.id.tv_surfing_title).setVisibility(
                getArguments().getBoolean("showTitle") ? View.VISIBLE : View.GONE);
        statusSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSurfing);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.layout_channel_tabs);
        pager = (ViewPager) rootView.findViewById(R.id.viewPagerSurfing);
        // Keeps the tab colours following swipes. Tab clicks reach selectTab the same way, because
        // their setCurrentItem call moves the page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        rootView.findViewById(R.id.tv_surfing_reload).setOnClickListener(this);
        loadChannels();
        return rootView;
    }

    private void loadChannels() {
        // Child 0 is the loading view. It is shown again on every reload, before the request
        // starts.
        statusSwitcher.setDisplayedChild(0);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The fetch runs off the main thread and receives the device's language code.
                    // Any exception, including one thrown here, is posted as what 2.
                    List<RankedRecord> list = AdConfigParser.getContentCategories(
                            Locale.getDefault().getLanguage());
                    handler.obtainMessage(1, list).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    private void showChannels(List<RankedRecord> list) {
        channels = list;
        tabLayout.removeAllViews();
        int start = 0;
        for (int i = 0; i < channels.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(channels.get(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(30, 20, 30, 20);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            tabLayout.addView(tab);
            // The loop has no break, so if several channels share the id the last one wins. With
            // ids 5, 8, 12 and videoMode 8, start is 1. With videoMode 0 and no channel 0, start
            // stays 0.
            if (channels.get(i).getId() == videoMode) {
                start = i;
            }
        }
        // The child fragment manager is used because the channel pages are fragments nested inside
        // this one.
        pager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager(), channels));
        pager.setCurrentItem(start);
        // Called directly so the starting tab is coloured without relying on the page listener
        // firing for the initial page.
        selectTab(start);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == position
                    ? getResources().getColor(R.color.bg_main_color) : Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        loadChannels();
    }

    @Override
    public void onDestroyView() {
        // Drops pending results so that none arrive for this view. Together with the null rootView
        // check in the handler, this covers worker replies that come in late.
        handler.removeCallbacksAndMessages(null);
        rootView = null;
        super.onDestroyView();
    }
}
