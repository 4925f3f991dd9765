package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AdConfigParser;
import unnamed.AppEntry;
import unnamed.ProfileRecord;
import unnamed.RankedRecord;

/** The rules by which the backend's replies become the app's lists, and a backend that is down. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigParserTest {

    @Before
    public void startBackend() throws Exception {
        TestBackend.start();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void adsComeFromTheChannelsArrayElseTheMatchingDefaultElseTheFallback() throws Exception {
        JSONObject data = (JSONObject) TestBackend.server().data("banner_adv");
        // the manifest's channel "wifiplus" has an array of its own: it wins over bannerAdvs
        data.put("wifiplus", new JSONArray().put(new JSONObject().put("advName", "For the channel")));
        TestBackend.writeData("banner_adv", data);
        List<AppEntry> ads = AdConfigParser.getBannerAds(RuntimeEnvironment.getApplication());
        assertEquals(1, ads.size());
        assertEquals("For the channel", ads.get(0).name);
        // no ad targets this device (it needs a newer Android): the defaults are shown
        data.remove("wifiplus");
        data.getJSONArray("bannerAdvs").getJSONObject(0).put("osVer", 99);
        data.getJSONArray("bannerAdvs").getJSONObject(1).put("osVer", 99);
        TestBackend.writeData("banner_adv", data);
        ads = AdConfigParser.getBannerAds(RuntimeEnvironment.getApplication());
        assertEquals(1, ads.size());
        assertEquals("Weather Now", ads.get(0).name);
        // ... while the floating ads take the channel's list unfiltered
        assertEquals(2, AdConfigParser.getBannerAdsNoFallback(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void newsDropsUntypedEntriesJoinsPicturesAndReadsTheOutsideFeed() throws Exception {
        List<ProfileRecord> news = AdConfigParser.getRecommendNews(true, false);
        assertEquals(1, news.size()); // the type-0 (advert) entry is left out of the app's list
        assertEquals(2, AdConfigParser.getRecommendNews(true, true).size());
        news = AdConfigParser.getRecommendNews(false, false);
        assertNull(news.get(0).imageUrls); // pictures are joined for view types 2 and 3 only
        String base = TestBackend.server().baseUrl() + "files/img/";
        assertEquals(base + "news.png|" + base + "banner.png|" + base + "ad.png", news.get(1).imageUrls);
        // the two-step outside feed, through the NEWS_INDEX_URL setting
        List<ProfileRecord> feed = AdConfigParser.loadTelecomNews(false);
        assertEquals(2, feed.size());
        assertEquals("New bridge opens to traffic", feed.get(0).title);
    }

    @Test
    public void surfingChannelsAreGroupThreeInRankOrderNamedInTheLanguage() throws Exception {
        JSONObject data = (JSONObject) TestBackend.server().data("content_channels");
        data.getJSONArray("contents").getJSONObject(0).put("position", "3-9"); // news goes last
        TestBackend.writeData("content_channels", data);
        List<RankedRecord> channels = AdConfigParser.getContentCategories("zh");
        assertEquals(5, channels.size()); // the group-2 channel is left out
        assertEquals("news", channels.get(4).getType());
        assertEquals("新闻", channels.get(4).getTitle());
        assertTrue(channels.get(0).getRank() < channels.get(1).getRank());
        assertEquals("News", AdConfigParser.getContentCategories("fr").get(4).getTitle());
    }

    @Test
    public void aServerThatIsDownGivesFailuresTheCallersHandle() throws Exception {
        TestBackend.stop();
        assertEquals(0, AdConfigParser.getSpeedTestResults("imei-1").size());
        assertEquals(-1, AdConfigParser.getShieldAdv("wifiplus"));
        try {
            AdConfigParser.getConfigProperties();
            fail("the start keeps its old config on a JSONException");
        } catch (JSONException expected) {
        }
        try {
            AdConfigParser.getSecondaryFindList();
            fail("the news tab catches an IOException");
        } catch (IOException expected) {
        }
    }
}
