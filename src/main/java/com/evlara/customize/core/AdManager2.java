/*
 * Acts on a chosen campaign as one shared instance: it reports impressions and clicks through
 * Reporter, records the clicked campaign in InstallRecordDao and SessionStore, then opens a direct
 * URL, a deep link or a landing page. Landing pages go through LandingJumper, whose outcome
 * returns through onLandingReady or onLandingFailed. CacheManager keeps the clicked ad's drawable
 * under its icon URL until the landing succeeds or fails, and both outcomes clear it.
 */
package com.evlara.customize.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.evlara.customize.ImpressionListener;
import com.evlara.customize.base.data.store.install.InstallRecord;
import com.evlara.customize.base.data.store.install.InstallRecordDao;
import com.evlara.customize.base.data.store.prefs.session.SessionStore;
import com.evlara.customize.base.util.common.StringUtils;
import com.evlara.customize.core.cache.CacheManager;
import com.evlara.customize.core.landing.LandingJumper;
import com.evlara.customize.core.landing.LandingListener;
import com.evlara.customize.core.landing.LinkOpener;
import com.evlara.customize.core.net.Reporter;

import java.util.List;

public class AdManager2 implements LandingListener {
    public static String TAG = AdManager2.class.getSimpleName();
    private static boolean initialized = false;
    private static AdManager2 instance;
    private Context context;
    private CacheManager cacheManager;

    public AdManager2(Context context) {
        // Keeps the application context, so the static instance does not hold an Activity alive.
        this.context = context.getApplicationContext();
        this.cacheManager = CacheManager.getInstance(this.context);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context passed to any later
     * call is ignored.
     */
    public synchronized static AdManager2 getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("Context must not be null");
        }
        if (instance == null) {
            instance = new AdManager2(context);
        }
        return instance;
    }

    /**
     * Session values are stored with the campaign's time to live, and the install record is
     * inserted only when contains reports it absent, so repeated clicks add no second entry.
     */
    private void saveCampaign(Context context, AdCampaign campaign) {
        InstallRecord record = new InstallRecord();
        record.setPkgName(campaign.getPkgName());
        record.setTitle(campaign.getTitle());
        record.setId(campaign.getId());
        SessionStore.saveRequestSession(context, campaign.getRequestSession(), campaign.getTimeToLive());
        SessionStore.saveExtraInfo(context, campaign.getExtraInfo(), campaign.getTimeToLive());
        if (!InstallRecordDao.getInstance(context).contains(record)) {
            InstallRecordDao.getInstance(context).insert(record);
        }

    }

    /**
     * Only open types 0 and 1 open anything here; type 2 is handled earlier in
     * handleCampaignClick. The in-app path uses the caller's context, the browser path the
     * application context.
     */
    private void openLanding(Context context, AdCampaign campaign) {
        if (campaign.getOpenType() == 0) {
            LandingJumper jumper = new LandingJumper();
            jumper.setListener(this);
            jumper.openInApp(context, campaign);
        } else if (campaign.getOpenType() == 1) {
            LandingJumper jumper = new LandingJumper();
            jumper.setListener(this);
            jumper.openInBrowser(this.context, campaign, false);
        }

    }

    @Override
    public void onLandingReady(AdCampaign campaign) {
        // The landing report is sent even when the deep link is empty, with that empty value.
        if (!StringUtils.isEmpty(campaign.getDeepLink())) {
            LinkOpener.openDeepLink(context, campaign.getDeepLink());
        }
        Reporter.reportLanding(this.context, campaign, campaign.getDeepLink());
        if(cacheManager != null){
            cacheManager.clear();
        }
    }

    public void showCampaign(AdCampaign campaign, Drawable drawable, int position) {
        if (campaign == null) {
            throw new RuntimeException("campaign is null");
        } else {
            // Reports an impression first if none was recorded, then handles the show as a click.
            if (!campaign.getImpressed()) {
                Reporter.reportEvent(context, campaign, 0);
            }

            handleCampaignClick(campaign, drawable, position);
        }
    }

    /**
     * The listener is notified on every call, while event 0 goes out only the first time for a
     * given campaign object.
     */
    public void trackImpression(AdCampaign campaign, ImpressionListener impressionListener) {
        if (!campaign.getImpressed()) {
            campaign.setImpressed(true);
            Reporter.reportEvent(context, campaign, 0);
        }

        if (impressionListener != null) {
            impressionListener.onImpression();
        }

    }

    public void reportCampaigns(List campaigns, String requestSession, String extraInfo) {
        Reporter.reportList(this.context, campaigns, requestSession, extraInfo, 0);
    }

    @Override
    public void onLandingFailed(AdCampaign campaign) {
        // The report carries the fallback URL instead of a deep link.
        Toast.makeText(this.context, "Sorry，please try again", Toast.LENGTH_SHORT).show();
        Reporter.reportLanding(this.context, campaign, campaign.getFallbackUrl());
        if(cacheManager != null){
            cacheManager.clear();
        }
    }


    public void handleCampaignClick(AdCampaign campaign, Drawable drawable, int position) {
        // The click event and saved records come before any navigation, so they are written
        // whichever branch below runs.
        Reporter.reportEvent(context, campaign, 1);
        saveCampaign(context, campaign);
        // A goal of 2 forces the direct URL even when the open type is 0 or 1.
        if (campaign.getOpenType() == 2 || campaign.getGoal() == 2) {
            LinkOpener.openUrl(context, campaign.getUrl());
        } else if (campaign.getDeepLink() != null) {
            LinkOpener.openDeepLink(context, campaign.getDeepLink());
        } else {
            // The drawable and position are cached under the icon URL for the landing flow; the
            // landing callbacks clear the cache.
            cacheManager.put(campaign.getIcon().getUrl(), drawable, position);
            openLanding(context, campaign);
        }
    }
}
