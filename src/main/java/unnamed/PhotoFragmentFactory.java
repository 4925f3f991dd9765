/*
 * create puts the channel id into the arguments of a PhotoFragment. That fragment inflates its
 * view once and loads 10 pictures on a background thread. It posts the result to a main-looper
 * handler, which fills the list shared with the pager adapter and switches between the pager
 * (child 0) and the error view (child 1). After the first successful load no further loads start;
 * the reload text retries.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.mivinex.wifiplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a "photo" channel: BeautyListLoader's pictures in a GirlPagerAdapter pager, with an
 * error view and reload.
 */
public class PhotoFragmentFactory {

    public static Fragment create(String id) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        // The id is stored under the "id" argument.
        fragment.setArguments(bundle);
        return fragment;
    }

    public static class PhotoFragment extends BaseLazyFragment implements View.OnClickListener,
            GirlPagerAdapter.OnPageListener {

        private ViewSwitcher contentSwitcher;
        private ViewPager pager;
        /**
         * The adapter is given this same list, so results are copied into it in place and the
         * adapter is notified instead of being replaced.
         */
        private final List<AccountInfo> photos = new ArrayList<AccountInfo>();
        private boolean loaded;

        // what == 1: pictures loaded, what == 2: loading failed
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A null pager means the view was never created, so the message is dropped.
                if (pager == null) {
                    return;
                }
                // An empty result is handled like a failure: the error view is shown and loaded
                // stays false, so a tap on reload can try again.
                if (msg.what == 1 && !((List) msg.obj).isEmpty()) {
                    photos.clear();
                    photos.addAll((List<AccountInfo>) msg.obj);
                    pager.getAdapter().notifyDataSetChanged();
                    contentSwitcher.setDisplayedChild(0);
                    loaded = true;
                } else {
                    contentSwitcher.setDisplayedChild(1);
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view and its adapter are built only on the first call; later calls reuse
            // rootView.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_surfing_photo, container, false);
                contentSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSurfingPhoto);
                pager = (ViewPager) rootView.findViewById(R.id.viewPagerPhoto);
                pager.setAdapter(new GirlPagerAdapter(getContext(), photos, this));
                rootView.findViewById(R.id.tvReload).setOnClickListener(this);
                isViewCreated = true;
                lazyLoad();
            }
            // A View can have only one parent, so it is detached from the container it had before
            // being returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }

        @Override
        protected void lazyLoad() {
            // All three must hold: the view exists, the page is visible, and nothing has loaded
            // yet.
            if (isViewCreated && isVisibleToUser && !loaded) {
                // The loader runs off the main thread, and its callbacks only send handler
                // messages, so views are touched on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        BeautyListLoader.getInstance().loadBeauties(10, new DataLoadCallback() {
                            @Override
                            public void onDataLoaded(int count, List records) {
                                handler.obtainMessage(1, records).sendToTarget();
                            }

                            @Override
                            public void onError(String error) {
                                handler.sendEmptyMessage(2);
                            }
                        });
                    }
                }.start();
            }
        }

        @Override
        public void onClick(View v) {
            lazyLoad();
        }

        @Override
        public void onDestroy() {
            // Drops pending results so they are not applied after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }
    }
}
