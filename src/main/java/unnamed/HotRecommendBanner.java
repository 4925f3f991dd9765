package unnamed;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * The Wi-Fi connected page's live banner: a pager that rolls over the given image URLs every
 * 3 s; a tap on an image calls the CompletionListener.
 */
public class HotRecommendBanner {

    private final Activity activity;
    private final CompletionListener listener;

    public HotRecommendBanner(Activity activity, CompletionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showImages(Activity activity, final List<String> urls, ViewReadyListener readyListener) {
        final ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new RollingBannerAdapter(urls, this.activity, listener));
        if (urls.size() > 1) {
            // Starts far from 0 so that the endless adapter can be paged both ways.
            pager.setCurrentItem(urls.size() * 1000, false);
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pager.getWindowToken() != null) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        pager.postDelayed(this, 3000);
                    }
                }
            }, 3000);
        }
        readyListener.onViewReady(pager);
    }

    public interface ViewReadyListener {
        void onViewReady(View view);
    }
}
