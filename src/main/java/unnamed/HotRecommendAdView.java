package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlara.customize.AdError;
import com.evlara.customize.AdListener;
import com.evlara.customize.Campaign;
import com.evlara.customize.ContentAd;
import com.mivinex.wifiplus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The "recommended apps" card of the optimize, connected and result pages, by the ad platform
 * switch: the server's hot list (fetchHotItems: a row of up to four apps, a tap downloads one
 * with the advert type and position given to the constructor) or the ad SDK's content ad.
 */
public class HotRecommendAdView {

    private static final int MAX_ITEMS = 4;
    private final Context context;
    private int advType;
    private int position;

    public HotRecommendAdView(Context context, int advType, int position) {
        this.context = context;
        this.advType = advType;
        this.position = position;
    }

    public HotRecommendAdView(Context context) {
        this.context = context;
    }

    /** Hands the row to the listener on the main thread, or null when the list is empty. */
    public void fetchHotItems(final Context ctx, final AdEventListener listener) {
        loadHotAds(ctx, new HotAdLoader.HotAdListener() {
            @Override
            public void onHotAdsLoaded(final List<AppEntry> hotAds) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onViewReady(hotAds.isEmpty() ? null : buildRow(ctx, hotAds, listener));
                    }
                });
            }
        });
    }

    /**
     * Loads the hot list one call at a time and hands the listener a copy, on a worker thread:
     * HotAdLoader clears and refills one shared list on each call, so two cards that load it
     * together (the Wi-Fi connected page's) would each get the apps of both calls. A load that
     * fails calls no listener; the next call waits for it 10 s at most.
     */
    public static void loadHotAds(final Context ctx, final HotAdLoader.HotAdListener listener) {
        new Thread() {
            @Override
            public void run() {
                synchronized (HotRecommendAdView.class) {
                    final CountDownLatch loaded = new CountDownLatch(1);
                    HotAdLoader.loadHotAds(ctx, new HotAdLoader.HotAdListener() {
                        @Override
                        public void onHotAdsLoaded(List<AppEntry> hotAds) {
                            List<AppEntry> copy = new ArrayList<AppEntry>(hotAds);
                            loaded.countDown();
                            listener.onHotAdsLoaded(copy);
                        }
                    });
                    try {
                        loaded.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        AppLog.info("HotRecommendAdView", "loadHotAds " + e);
                    }
                }
            }
        }.start();
    }

    private View buildRow(final Context ctx, List<AppEntry> hotAds, final AdEventListener listener) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < hotAds.size() && i < MAX_ITEMS; i++) {
            final AppEntry ad = hotAds.get(i);
            View item = LayoutInflater.from(ctx).inflate(R.layout.item_hot_recommend, row, false);
            Picasso.with(ctx).load(ad.category).placeholder(R.drawable.img_news_default)
                    .into((ImageView) item.findViewById(R.id.hot_recommend_icon));
            ((TextView) item.findViewById(R.id.hot_recommend_name)).setText(ad.description);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownloadClicked();
                    HotDownloadHelper.startHotDownload(ctx, ad, advType, position);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        return row;
    }

    /** Loads the SDK's content ad (slot 2801) and hands its card to the listener once loaded. */
    public void loadContentAd(final Context ctx, final AdEventListener listener) {
        final ContentAd contentAd = new ContentAd(ctx, 2801);
        contentAd.setAdListener(new AdListener() {
            @Override
            public void onError(AdError error) {
                AppLog.info("HotRecommendAdView", "content ad: " + error);
            }

            @Override
            public void onAdClicked() {
                listener.onDownloadClicked();
            }

            @Override
            public void onAdLoaded() {
                if (!contentAd.isAdLoaded()) {
                    return;
                }
                View card = LayoutInflater.from(ctx).inflate(R.layout.layout_youmi_wall_app, null, false);
                Campaign campaign = contentAd.getCampaign();
                ((TextView) card.findViewById(R.id.you_mi_optimize_deep_active_name)).setText(campaign.getTitle());
                ((TextView) card.findViewById(R.id.you_mi_optimize_deep_active_slogan)).setText(campaign.getSocialContext());
                ContentAd.displayImage(campaign.getIcon(), (ImageView) card.findViewById(R.id.you_mi_optimize_deep_active_icon));
                card.findViewById(R.id.you_mi_optimize_deep_active_change).setVisibility(View.GONE);
                contentAd.registerView(card);
                listener.onViewReady(card);
            }
        });
        contentAd.loadAd();
    }

    public interface AdEventListener {
        void onViewReady(View view);

        void onDownloadClicked();
    }
}
