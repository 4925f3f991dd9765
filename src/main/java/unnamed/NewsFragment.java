/*
 * Shows a news feed with a channel list. It loads lazily once the view exists and the page is
 * visible, and supports pull-to-refresh and load-more. Each of these runs on a background executor
 * after checking for a network. First load and refresh fetch channels and news through loadNews
 * and pass the result to the handler, which either installs a new NewsListAdapter or shows the
 * error view. Load-more fetches through fetchNews and appends on the view's thread through
 * recyclerView.post. The loaded flag is set by a non-empty result and cleared on failure, and it
 * gates lazyLoad and so the reload button.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.view.refreshview.RefreshRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewsFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Non-null only between onAttach and onDetach, and only when the attaching context implements
     * NewsHost.
     */
    private NewsHost host;

    /**
     * errorSwitcher child 1 is the error view holding reloadView, and loadingSwitcher child 1 is
     * the loading state; showError, showLoading, hideStatus and lazyLoad are the only places that
     * switch them.
     */
    private ViewSwitcher loadingSwitcher, errorSwitcher;
    private TextView reloadView;

    private RefreshRecyclerView recyclerView;
    /**
     * Replaced by the list in each message 1; load-more appends to it on the view's thread.
     */
    private List<ProfileRecord> newsList;

    private NewsListAdapter newsAdapter;
    /**
     * Written by loadNews on a background thread and read by the handler when it builds a new
     * adapter.
     */
    private List<ListItem> channelList;

    private String id = "";

    private boolean loaded;


    /**
     * Runs on a background thread, and the refresh flag matters only in the getRecommendNews
     * branch. Example: with displayDelay 2, the first load asks getRecommendNews(true,
     * shortcutEnabled) and a pull refresh asks getRecommendNews(false, shortcutEnabled); with
     * displayDelay 0 or 1 both call loadTelecomNews(true). A JSONException leaves the returned
     * list empty, and the handler then shows the error view.
     */
    private List<ProfileRecord> loadNews(final boolean refresh) {
        List<ProfileRecord> profileRecords = new ArrayList<>();
        // The list that the shown adapter holds is left as it is: a new one replaces it, and
        // reaches the adapter in the handler. If the channel request throws, the old one stays.
        try {
            channelList = AdConfigParser.getSecondaryFindList();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (LogoAdManager.displayDelay == 0 || LogoAdManager.displayDelay == 1) {
            try {
                profileRecords = AdConfigParser.loadTelecomNews(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                profileRecords = AdConfigParser.getRecommendNews(refresh, LogoAdManager.shortcutEnabled);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return profileRecords;
    }


    /**
     * Declares no methods; implementing it only decides whether onAttach keeps the context in
     * host.
     */
    public interface NewsHost {

    }

    /**
     * The id is passed through the arguments bundle and read back in onCreate; it only names the
     * statistics event in onUserVisible.
     */
    public static NewsFragment newInstance(String id) {
        NewsFragment newsFragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            id = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is reused across view recreation, so views are found and the first load is
        // tried only once per rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_surfing_hot_news, container, false);
            initViews(rootView);

            isViewCreated = true;

            lazyLoad();
        }

        // A View can have only one parent, so a reused rootView is detached from its previous
        // container first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NewsHost) {
            host = (NewsHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    private void initViews(View rootView) {
        errorSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSurfingHotNewsError);
        loadingSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSurfingJokeLoading);
        recyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.refreshRecyclerViewNews);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setLoadingListener(new NewsLoadingListener());

        reloadView = (TextView) rootView.findViewById(R.id.tvReload);
        reloadView.setOnClickListener(this);
    }

    /**
     * Only errorSwitcher is switched here; loadingSwitcher keeps whatever child it had.
     */
    private void showError() {
        errorSwitcher.setDisplayedChild(1);
    }

    /**
     * Clears any earlier error before showing the loading state, so a reload from the error view
     * switches straight to loading.
     */
    private void showLoading() {
        errorSwitcher.setDisplayedChild(0);
        loadingSwitcher.setDisplayedChild(1);
    }

    private void hideStatus() {
        errorSwitcher.setDisplayedChild(0);
        loadingSwitcher.setDisplayedChild(0);
    }

    // what == 1: news loaded, what == 2: loading failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A load that ends after the fragment has left its screen (e.g. on rotation) shows nothing.
            if (getContext() == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // Every message 1 is sent with the list returned by loadNews, from either
                    // lazyLoad or onRefresh.
                    newsList = (List<ProfileRecord>) msg.obj;
                    // A null or empty result is rerouted to case 2. The error view is then shown
                    // and loaded is false, so reload can retry.
                    if (newsList != null && newsList.size() > 0) {
                        loaded = true;
                        hideStatus();
                        // A new adapter is built for each successful first load or refresh,
                        // pairing the latest newsList with the current channelList.
                        newsAdapter = new NewsListAdapter(getContext(), newsList, channelList);
                        recyclerView.setAdapter(newsAdapter);
                        recyclerView.refreshComplete();
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                    break;
                }
                case 2: {
                    recyclerView.refreshComplete();
                    showError();
                    loaded = false;
                    break;
                }
            }
        }
    };

    class NewsLoadingListener implements RefreshRecyclerView.LoadingListener {

        @Override
        public void onRefresh() {
            // Refresh uses loadNews(false), so outside displayDelay 0 or 1 it asks for
            // recommendations without the refresh flag; its result goes through the same handler
            // path as the first load and replaces the adapter.
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // Without a network no request is made. A toast is shown and refreshComplete
                    // is posted to the view, because this code runs off the view's thread.
                    if (NetworkUtil.getNetworkType(getContext()) == NetworkUtil.TYPE_NONE) {
                        if (getActivity() != null) {
                            ToastUtil.showToast(getActivity(), "亲，没网了检查一下网络设置吧！");
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.refreshComplete();
                                }
                            });

                        }
                    } else {
                        try {
                            List<ProfileRecord> profileRecords = loadNews(false);

                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = profileRecords;
                            handler.sendMessage(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onLoadMore() {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Offline handling is the same as for refresh, except that the load-more
                    // indicator is ended instead.
                    if (NetworkUtil.getNetworkType(getContext()) == NetworkUtil.TYPE_NONE) {
                        if (getActivity() != null) {
                            ToastUtil.showToast(getActivity(), "亲，没网了检查一下网络设置吧！");
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.loadMoreComplete();
                                }
                            });
                        }
                    } else {
                        try {
                            // This appends to newsList, the list the adapter holds, on the
                            // view's thread, as the adapter requires.
                            final List<ProfileRecord> list = new ArrayList<>();
                            // fetchNews fetches the next batch without reloading channelList; if
                            // anything here throws, nothing is posted and newsList stays as it
                            // was.
                            list.addAll(fetchNews());
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: with 10 items shown and 10 fetched, newsList grows
                                    // to 20, and notifyDataSetChanged redraws through the adapter
                                    // the view holds.
                                    newsList.addAll(list);
                                    recyclerView.loadMoreComplete();
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Picks the source the same way as loadNews, but always passes refresh false and never touches
     * channelList; a JSONException returns an empty list, which appends nothing.
     */
    private List<ProfileRecord> fetchNews() {
        List<ProfileRecord> list = new ArrayList<>();
        if (LogoAdManager.displayDelay == 0 || LogoAdManager.displayDelay == 1) {
            try {
                list = AdConfigParser.loadTelecomNews(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                list = AdConfigParser.getRecommendNews(false, LogoAdManager.shortcutEnabled);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Reported each time the page becomes visible, with the event name built from id as in the
        // joke page.
        StatisticsReporter.reportEvent(getActivity(), "SURFING_NAVIGATION_CLICK_" + id);
    }


    @Override
    protected void lazyLoad() {
        if (isViewCreated && isVisibleToUser && !loaded) {
            // TYPE_NONE goes straight to the error view without showing the loading state.
            if (NetworkUtil.getNetworkType(getContext()) != NetworkUtil.TYPE_NONE) {
                showLoading();
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The first load passes refresh true; any exception thrown while
                            // loading is turned into message 2, which shows the error view and
                            // leaves loaded false.
                            List<ProfileRecord> profileRecords = loadNews(true);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = profileRecords;
                            handler.sendMessage(msg);

                        } catch (Exception e) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
            } else {
                errorSwitcher.setDisplayedChild(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvReload: {
                // Retries only while loaded is false, which holds before the first success and
                // after every failure, because case 2 clears it.
                lazyLoad();
                break;
            }
        }
    }
}
