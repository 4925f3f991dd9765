/*
 * Shows a joke list that loads only once the fragment's view exists and the page is visible to the
 * user, and then supports pull-to-refresh and load-more. Each load runs the joke loader on a
 * background executor. The loader's callbacks become handler messages, so the list and switcher
 * changes happen on the handler's thread. The code the loader reports is copied into arg1 and read
 * as the mode, which decides whether results replace jokeList or extend it. The loaded flag is set
 * by a first-load or refresh result and cleared by an error, and it gates lazyLoad, so the reload
 * button only retries after a failure.
 */
package unnamed;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 笑话
 *
 */
public class JokeFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * contentSwitcher shows child 1, the error view holding reloadView, after a failure and child
     * 0 otherwise; loadingSwitcher shows child 1 while a first load runs and child 0 once a result
     * arrives.
     */
    private ViewSwitcher contentSwitcher, loadingSwitcher;
    private TextView reloadView;

    private RefreshRecyclerView recyclerView;
    private JokeAdapter adapter;

    /**
     * Owned by this fragment and handed to each new JokeAdapter. First load and refresh clear and
     * refill it, and load-more appends to it, all on the handler's thread.
     */
    private List<JokeItem> jokeList = new ArrayList<>();//笑话列表
    private String id = "";
    /**
     * True once a first-load or refresh result has arrived, false again after an error; lazyLoad
     * does nothing while it is true.
     */
    private boolean loaded = false;


    /**
     * The id travels in the arguments bundle, so onCreate can read it back even after the system
     * recreates the fragment; it only names the statistics event.
     */
    public static JokeFragment newInstance(String id) {
        JokeFragment jokeFragment = new JokeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        jokeFragment.setArguments(bundle);
        return jokeFragment;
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

        // The inflated view is kept in rootView and reused when the view is created again, so
        // views are looked up and the first load is tried only once per rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_joke, container, false);
            initViews(rootView);

            isViewCreated = true;
            lazyLoad();
        }

        // A reused rootView may still be attached to its previous container, and a View can have
        // only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {

        contentSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSurfingJoke);
        loadingSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSurfingJokeLoading);
        recyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.refreshRecyclerViewJoke);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setLoadingListener(new JokeLoadingListener());

        reloadView = (TextView) rootView.findViewById(R.id.tvReload);
        reloadView.setOnClickListener(this);

    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Reported each time the page becomes visible; for example, id "3" gives the event
        // SURFING_NAVIGATION_CLICK_3.
        StatisticsReporter.reportEvent(getActivity(), "SURFING_NAVIGATION_CLICK_" + id);

    }

    @Override
    protected void onHidden() {
    }

    @Override
    protected void lazyLoad() {
        // When onCreateView calls this before the user sees the page, isVisibleToUser is false and
        // nothing happens, so the load waits for a later call.
        if (isViewCreated && isVisibleToUser && !loaded) {
            contentSwitcher.setDisplayedChild(0);
            loadingSwitcher.setDisplayedChild(1);
            loadJokes(10);
        }
    }

    // mode: 10 first load, 11 pull refresh, 12 load more
    private void loadJokes(final int mode) {
        // The handler reads the code passed to onDataLoaded as this mode. Any code other than
        // 10, 11 or 12 hides the loading state and leaves the list as it was.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JokeListLoader.getInstance().loadJokes(mode, new DataLoadObserver() {
                    @Override
                    public void onDataLoaded(int code, List data) {
                        // The callback may run on the executor's thread, so the result travels as
                        // message 1, with the code in arg1 and the list in obj, to be applied on
                        // the handler's thread.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = code;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String msg) {
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                });
            }
        });
    }

    // what == 1: jokes loaded, what == 2: loading failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    contentSwitcher.setDisplayedChild(0);
                    loadingSwitcher.setDisplayedChild(0);
                    List jokes = (List) msg.obj;
                    List<JokeItem> items = new ArrayList();
                    int mode = msg.arg1;

                    // Example: a refresh returning 8 jokes clears jokeList, copies the 8 in and
                    // installs a fresh adapter over it; a later load-more returning 8 more grows
                    // it to 16 under that same adapter.
                    if (mode == 10 ||
                            mode == 11) {
                        jokeList.clear();
                        for (int i = 0; i < jokes.size(); i++) {
                            jokeList.add((JokeItem)jokes.get(i));
                        }
                        adapter = new JokeAdapter(getContext(), jokeList);
                        recyclerView.setAdapter(adapter);
                        recyclerView.reset();
                        loaded = true;
                    } else if (mode == 12) {
                        items = (List) msg.obj;
                        if (jokeList != null && items != null) {
                            // Appending to the list the adapter was built with and then notifying
                            // is what makes the new rows appear.
                            jokeList.addAll(items);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                        recyclerView.loadMoreComplete();
                    }
                    break;
                }
                case 2: {
                    // The error text in obj is not used. The error view is shown, any refresh
                    // or load-more indicator is stopped, and its reload loads the first page again.
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                    contentSwitcher.setDisplayedChild(1);
                    loaded = false;
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvReload:
                // lazyLoad still checks its guards, so a click while loaded is true has no effect.
                lazyLoad();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Messages already queued are dropped before the fragment is torn down, so they are not
        // applied to its views afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Maps the list's pull gesture to mode 11 and its load-more gesture to mode 12.
     */
    class JokeLoadingListener implements RefreshRecyclerView.LoadingListener {

        @Override
        public void onRefresh() {
            loadJokes(11); // 刷新
        }

        @Override
        public void onLoadMore() {
            loadJokes(12); // 更多
        }
    }


}
