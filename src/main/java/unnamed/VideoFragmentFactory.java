/*
 * Builds video channel pages. create packs the channel id into the arguments, and VideoFragment
 * shows the list. Each load runs on a new thread through VideoListLoader, and the callback's
 * result travels to a main-looper handler as a message whose arg1 is the load mode. The inherited
 * lazy-load flags hold the first load back until the view exists and the page is visible.
 * Pull-to-refresh starts mode 11 and scroll-to-end starts mode 12.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.view.refreshview.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a "video" channel: VideoListLoader's videos in a VideoAdapter list (10 first load,
 * 11 refresh, 12 more), with the joke channel's loading and error views.
 */
public class VideoFragmentFactory {

    public static Fragment create(String id) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static class VideoFragment extends BaseLazyFragment implements View.OnClickListener {

        private ViewSwitcher contentSwitcher, loadingSwitcher;
        private RefreshRecyclerView recyclerView;
        /**
         * Shared with the VideoAdapter, which reads straight from this list, so every change must
         * be followed by notifyDataSetChanged on the main thread.
         */
        private final List<ContactInfo> videos = new ArrayList<ContactInfo>();
        private boolean loaded;

        // what == 1: videos of mode arg1 loaded, what == 2: loading failed
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (recyclerView == null) {
                    return;
                }
                // Child 0 hides the loading overlay, whatever the outcome.
                loadingSwitcher.setDisplayedChild(0);
                if (msg.what == 2) {
                    // Both spinners are stopped because a failure can come from either a refresh
                    // or a load-more request.
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                    contentSwitcher.setDisplayedChild(1);
                    return;
                }
                contentSwitcher.setDisplayedChild(0);
                // Only load-more keeps the existing rows. With 10 rows shown, a mode-12 reply of 5
                // leaves 15 rows, while a mode-11 reply of 10 replaces them with 10.
                if (msg.arg1 != 12) {
                    videos.clear();
                }
                videos.addAll((List<ContactInfo>) msg.obj);
                recyclerView.getAdapter().notifyDataSetChanged();
                if (msg.arg1 == 12) {
                    recyclerView.loadMoreComplete();
                } else {
                    recyclerView.refreshComplete();
                }
                // Set after any successful reply. From then on, lazyLoad and the reload click do
                // nothing.
                loaded = true;
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is built only once and kept across tab switches; later calls return the
            // same tree.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_new_joke, container, false);
                contentSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSurfingJoke);
                loadingSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSurfingJokeLoading);
                recyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.refreshRecyclerViewJoke);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(new VideoAdapter(getContext(), videos));
                recyclerView.setLoadingListener(new RefreshRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        loadVideos(11);
                    }

                    @Override
                    public void onLoadMore() {
                        loadVideos(12);
                    }
                });
                rootView.findViewById(R.id.tvReload).setOnClickListener(this);
                // Must be set before lazyLoad runs, because its guard checks this flag.
                isViewCreated = true;
                lazyLoad();
            }
            // A view can have only one parent, so the kept tree is detached from its previous
            // container before it is returned.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }

        @Override
        protected void lazyLoad() {
            // Loads only when the view exists and the page is visible, and only until a load
            // succeeds. After a failure, the reload click gets past this guard again.
            if (isViewCreated && isVisibleToUser && !loaded) {
                contentSwitcher.setDisplayedChild(0);
                loadingSwitcher.setDisplayedChild(1);
                loadVideos(10);
            }
        }

        private void loadVideos(final int mode) {
            new Thread() {
                @Override
                public void run() {
                    VideoListLoader.getInstance().loadVideos(mode, new DataLoadCallback() {
                        @Override
                        public void onDataLoaded(int count, List records) {
                            // The callback may run on the worker thread, so the records go to the
                            // main-looper handler, with the mode carried in arg1.
                            handler.obtainMessage(1, mode, 0, records).sendToTarget();
                        }

                        @Override
                        public void onError(String error) {
                            handler.sendEmptyMessage(2);
                        }
                    });
                }
            }.start();
        }

        @Override
        public void onClick(View v) {
            lazyLoad();
        }

        @Override
        public void onDestroy() {
            // Done in onDestroy rather than onDestroyView because the views are reused. Removing
            // queued messages stops replies from reaching a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }
    }
}
