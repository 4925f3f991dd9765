/*
 * Tests the web page, web detail, daily recommendation, picture, in-app ad, exit ad, make-money
 * and search screens under Robolectric. Tests that need the backend start it themselves, and
 * stopBackend stops it after every test. Many tests first clear static fields of the screens, such
 * as ad lists, loaded flags and package names, because these last across tests in one process. The
 * waitFor helper polls asynchronous results, and webIn reaches the platform WebView to read loaded
 * URLs and history. Ad display checks compare strings such as "adv|77|1|13|31" in the statistics
 * agent's event log.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.wifiplus.activity.ExitActivity;
import com.mivinex.wifiplus.activity.InsideAdWebActivity;
import com.mivinex.wifiplus.activity.MoneyMakeActivity;
import com.mivinex.wifiplus.activity.NewInsideAdActivity;
import com.mivinex.wifiplus.activity.RecommendActivity;
import com.mivinex.wifiplus.activity.RecommendPictureActivity;
import com.mivinex.wifiplus.activity.RecommendWebActivity;
import com.mivinex.wifiplus.activity.SearchActivity;
import com.mivinex.wifiplus.activity.WebActivity;
import com.mivinex.wifiplus.activity.WebQQActivity;
import com.mivinex.wifiplus.box.ApkDownloadService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AdPreferences;
import unnamed.ApkDownloader2;
import unnamed.AppEntry;
import unnamed.HotDownloadHelper;
import unnamed.ServerApi;

/** The web page, the daily recommendation and the in-app ad screens. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @After
    public void stopBackend() {
        // Runs after every test, including those that never started the backend.
        TestBackend.stop();
    }

    /** Runs the main looper until the condition holds, for about 10 s (other threads talk to the stand-in). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each running 50 ms of looper time and then sleeping 20 ms of real
        // time. That comes to about 10 s of real waiting, in which other threads can finish their
        // requests.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails the test with the message "timed
        // out".
        assertTrue("timed out", condition.call());
    }

    /** The platform web view inside the X5 stand-in that a screen put in this container. */
    static ShadowWebView webIn(View container) {
        // Follows the first child at each level until it reaches a WebView. Every view on the way
        // must be a ViewGroup, or the cast throws.
        View view = container;
        while (!(view instanceof android.webkit.WebView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return shadowOf((android.webkit.WebView) view);
    }

    @Test
    public void webPageShowsItsTitleAndUrlReportsItsAdAndGoesBackThroughItsHistory() throws Exception {
        // The returned base URL is used as the prefix for every backend path.
        String base = TestBackend.start();
        String url = base + "files/pages/article.html";
        // TYPE 13, ADVID 77 and ADVPOSITION 31 reappear in the ad event below as 77|1|13|31: ad
        // id, then 1, then type, then position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebQQActivity.class)
                .putExtra("TITLE", "Banner page").putExtra("URL", url).putExtra("TYPE", 13)
                .putExtra("ADVID", 77).putExtra("ADVPOSITION", 31).putExtra("STATS", "PAGE_STATS")
                .putExtra("showAd", true);
        final WebQQActivity page = Robolectric.buildActivity(WebQQActivity.class, intent).setup().get();
        assertEquals("Banner page", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        ShadowWebView web = webIn(page.findViewById(R.id.layout_webView));
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(((ViewGroup) page.findViewById(R.id.layout_webView)).getChildAt(0).isShown());
        assertTrue(MivinexAgent.getEvents().contains("event|PAGE_STATS"));
        assertTrue(MivinexAgent.getEvents().contains("adv|77|1|13|31"));
        // the banner under the page: the first hot-recommend ad of the stand-in
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) page.findViewById(R.id.layout_ad_banner)).getChildCount() > 0;
            }
        });
        // a followed link, then back twice: back in the page, then closed
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(base + "files/pages/offer.html");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void webDetailPageRevealsItsWebAreaOnItsMessage() {
        WebActivity detail = Robolectric.setupActivity(WebActivity.class);
        View web = detail.findViewById(R.id.layout_webView);
        assertEquals(View.GONE, web.getVisibility());
        // Message 0 on the screen's handler reveals the web area, and idling runs the queued
        // message.
        detail.handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void dailyRecommendationOpensTheWebPanelThenTheAppWithItsDownloadState() throws Exception {
        final String base = TestBackend.start();
        // Clearing the static loaded flag makes openRecommend fetch from the server again.
        RecommendActivity.loaded = false;
        final Activity caller = Robolectric.setupActivity(Activity.class);
        // With a web entry in the data, the call starts RecommendWebActivity, and the test waits
        // because the fetch runs asynchronously.
        RecommendActivity.openRecommend(caller);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(caller).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(RecommendWebActivity.class.getName(), started.getComponent().getClassName());
        RecommendWebActivity panel = Robolectric.buildActivity(RecommendWebActivity.class, started).setup().get();
        assertEquals("Daily reading", ((TextView) panel.findViewById(R.id.title)).getText().toString());
        assertEquals(base + "files/pages/offer.html", webIn(panel.findViewById(R.id.recommend_webview)).getLastLoadedUrl());
        // The "actionfinish" broadcast closes the panel.
        panel.sendBroadcast(new Intent("actionfinish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isFinishing());

        // without a web entry the app's own page opens, with the first app by its order
        RecommendWebActivity.adUrl = null;
        RecommendActivity.openRecommend(caller);
        started = shadowOf(caller).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), started.getComponent().getClassName());
        RecommendActivity app = Robolectric.buildActivity(RecommendActivity.class, started).setup().get();
        assertEquals("Notes Pro", ((TextView) app.findViewById(R.id.tv_name)).getText().toString());
        // The size is shown in parentheses, formatted to one decimal place in MB.
        assertEquals("(3.0MB)", ((TextView) app.findViewById(R.id.llyt_download_size)).getText().toString());
        assertNotNull(RecommendActivity.banners[1]);
        // the server refuses the package: the download fails, and the button can be pressed again
        File apk = new File(TestBackend.server().dataDir, "apk/com.example.notespro.apk");
        // With the package file removed, the download fails: a failure toast appears and the
        // button is enabled again.
        apk.delete();
        final View download = app.findViewById(R.id.btn_download);
        download.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "下载失败，连接超时".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return download.isEnabled();
            }
        });
        // served again, the retry downloads it
        Files.copy(new File(TestBackend.server().dataDir, "apk/com.example.download.apk").toPath(), apk.toPath());
        download.performClick();
        final View install = app.findViewById(R.id.tv_install);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return install.getVisibility() == View.VISIBLE
                        && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // The installed file's path comes from the app's name, not from its package.
        assertEquals(Uri.fromFile(new File(ApkDownloader2.getApkPath("Notes Pro"))),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        // A STATE of 1 with PERCENT 40 is a running download, which shows "40%" and disables the
        // button.
        app.sendBroadcast(new Intent("com.mivinex.lab.gamenavigation.A_D").putExtra("NAME", "Notes Pro")
                .putExtra("STATE", 1).putExtra("PERCENT", 40));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", ((TextView) app.findViewById(R.id.llyt_percent_size)).getText().toString());
        assertFalse(app.findViewById(R.id.btn_download).isEnabled());
    }

    @Test
    public void recommendedPicturesPageWithArrowsAndOpenTheirPage() {
        // The ad list is static and is cleared first, so the screen shows exactly these two
        // entries.
        RecommendPictureActivity.ads.clear();
        for (int i = 0; i < 2; i++) {
            AppEntry ad = new AppEntry();
            ad.icon = new ColorDrawable(0xff336699);
            ad.name = "Pick " + i;
            ad.url = "http://127.0.0.1:1/pick" + i;
            ad.versionCode = 500 + i;
            RecommendPictureActivity.ads.add(ad);
        }
        RecommendPictureActivity pictures = Robolectric.setupActivity(RecommendPictureActivity.class);
        View right = pictures.findViewById(R.id.img_arrow_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        // There are two pages, so one step right reaches the last page, which hides the right
        // arrow and shows the left one.
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.img_arrow_left).getVisibility());
        // Clicking page 1 opens a page whose TITLE is that ad's name, with TYPE 9.
        pictures.pageViews.get(1).performClick();
        Intent page = shadowOf(pictures).getNextStartedActivity();
        assertEquals("Pick 1", page.getStringExtra("TITLE"));
        assertEquals(9, page.getIntExtra("TYPE", 0));
        pictures.findViewById(R.id.btn_close).performClick();
        assertTrue(pictures.isFinishing());
    }

    @Test
    public void insideAdShowsTheServersWebAdOrItsRotatedBannersAndClosesItself() throws Exception {
        String base = TestBackend.start();
        // With both static lists empty, the screen asks the server and shows its web ad in the
        // switcher's second child.
        NewInsideAdActivity.ads.clear();
        NewInsideAdActivity.videoAds.clear();
        final NewInsideAdActivity web = Robolectric.setupActivity(NewInsideAdActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewSwitcher) web.findViewById(R.id.viewSwitcher)).getDisplayedChild() == 1;
            }
        });
        assertEquals(base + "files/pages/offer.html", webIn(web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(MivinexAgent.getEvents().contains("adv|202|1|4|-1"));
        // Ten seconds of looper time is long enough for the ad screen to close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(web.isFinishing());

        // banners only: the pager starts at the stored index, which moves on by one
        NewInsideAdActivity.hasVideoAd = false;
        NewInsideAdActivity.ads.clear();
        for (int i = 1; i <= 2; i++) {
            AppEntry ad = new AppEntry();
            // The two ads get versionCodes 301 and 302, and the package goes in url with the
            // download address in label.
            ad.uid = i; // the second one downloads its app
            ad.versionCode = 300 + i;
            ad.tag = base + "files/img/banner.png";
            ad.name = "Radio";
            ad.url = "com.example.radio";
            ad.label = base + "files/apk/com.example.radio.apk";
            NewInsideAdActivity.ads.add(ad);
        }
        // A stored index of 1 makes the pager start at the second ad (302), so its event is logged
        // before 301's. The stored index then becomes 2.
        AdPreferences.setNewInsideAdShowIndex(RuntimeEnvironment.getApplication(), 1);
        NewInsideAdActivity banners = Robolectric.setupActivity(NewInsideAdActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewSwitcher) banners.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        assertEquals(2, AdPreferences.getNewInsideAdShowIndex(banners));
        assertTrue(MivinexAgent.getEvents().indexOf("adv|302|0|4|-1") < MivinexAgent.getEvents().indexOf("adv|301|0|4|-1"));
        // the download banner fetches its app from the address that the in-app list gives
        ViewGroup pager = (ViewGroup) banners.findViewById(R.id.viewPager_inside_ad);
        // Every page is clicked, but only the download banner starts ApkDownloadService, so the
        // other started services are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!ApkDownloadService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(base + "files/apk/com.example.radio.apk", service.getStringExtra("URL"));
        assertEquals("Radio", service.getStringExtra("NAME"));
        // The download is recorded under the package with ad id 302.
        assertEquals(302, HotDownloadHelper.getAdvId(banners, "com.example.radio"));
        banners.findViewById(R.id.img_close_new_inside_ad).performClick();
        assertTrue(banners.isFinishing());
    }

    @Test
    public void makeMoneyShowsTheServersAppItsDailyFigureAndItsDownload() throws Exception {
        TestBackend.start();
        // Clearing packageName means the wait below passes only once fetchMoneyConfig has stored
        // the server's value.
        MoneyMakeActivity.packageName = null;
        MoneyMakeActivity.fetchMoneyConfig();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "com.example.moneyapp".equals(MoneyMakeActivity.packageName);
            }
        });
        final MoneyMakeActivity money = Robolectric.setupActivity(MoneyMakeActivity.class);
        // Today's figure is stored as a string in the default preferences and must lie between
        // 81.6 and 89.89.
        float figure = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(money)
                .getString("MONEY_TODAYMONEY", ""));
        assertTrue(figure >= 81.6f && figure <= 89.89f);
        money.findViewById(R.id.btn_money_download).performClick();
        Intent download = shadowOf(money).getNextStartedService();
        assertEquals("com.example.moneyapp", download.getStringExtra("NAME"));
        // A STATE of 1 with PERCENT 42 shows "42%.." and makes the progress layout visible.
        money.sendBroadcast(new Intent("com.mivinex.lab.gamenavigation.A_D")
                .putExtra("NAME", "com.example.moneyapp").putExtra("STATE", 1).putExtra("PERCENT", 42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42%..", ((TextView) money.findViewById(R.id.progress_txt)).getText().toString());
        assertEquals(View.VISIBLE, money.findViewById(R.id.layout_progress).getVisibility());
        // the download fetches the package that the server names, and Start opens its installer
        Robolectric.buildService(ApkDownloadService.class, download).create().startCommand(0, 1);
        final View start = money.findViewById(R.id.btn_money_start);
        // The test waits until the download finishes, the start button shows and the installer has
        // opened.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.getVisibility() == View.VISIBLE && shadowOf(money).peekNextStartedActivity() != null;
            }
        });
        Uri apk = Uri.fromFile(new File(ApkDownloader2.getApkPath("com.example.moneyapp")));
        assertEquals(apk, shadowOf(money).getNextStartedActivity().getData());
        // Pressing Start opens the installer again with the same file.
        start.performClick();
        assertEquals(apk, shadowOf(money).getNextStartedActivity().getData());
    }

    @Test
    public void makeMoneyStartsNoDownloadBeforeTheServerNamesTheApp() throws Exception {
        TestBackend.start();
        // An empty config gives no package name, so the download button starts no service.
        TestBackend.writeData("money_make", "{}");
        MoneyMakeActivity.packageName = null;
        MoneyMakeActivity.appName = null;
        MoneyMakeActivity money = Robolectric.setupActivity(MoneyMakeActivity.class);
        money.findViewById(R.id.btn_money_download).performClick();
        assertEquals(null, shadowOf(money).getNextStartedService());
        // A null package counts as not marked.
        assertFalse(RecommendActivity.isPkgMarked(money, null));
    }

    @Test
    public void searchOpensTheSearchPageForAQueryOrASuggestion() throws Exception {
        String base = TestBackend.start();
        final SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        final ListView suggestions = (ListView) search.findViewById(R.id.lv_suggestion);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The suggestion list fills from the server with 50 entries.
                return suggestions.getAdapter().getCount() == 50;
            }
        });
        ((EditText) search.findViewById(R.id.edt_search_content)).setText("traffic");
        TextView button = (TextView) search.findViewById(R.id.tv_search);
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        ShadowWebView web = webIn(search.findViewById(R.id.webview_search));
        // The query goes into the word parameter of the search host's results URL.
        assertEquals(base + "s?from=BAIDU_FROM_ID&word=traffic", web.getLastLoadedUrl());
        // the search host's results page for the word: the stand-in's news with it in the title
        assertTrue(ServerApi.httpGetWithParams(web.getLastLoadedUrl(), null, 0).contains(">New bridge opens to traffic</a>"));
        // a word with a space, '#' and '&' reaches the search host whole
        ((EditText) search.findViewById(R.id.edt_search_content)).setText("C# & Java");
        button.performClick();
        // The word is percent-encoded: '#' becomes %23, a space becomes %20 and '&' becomes %26,
        // so it stays a single parameter.
        assertEquals(base + "s?from=BAIDU_FROM_ID&word=C%23%20%26%20Java", web.getLastLoadedUrl());
        assertTrue(ServerApi.httpGetWithParams(web.getLastLoadedUrl(), null, 0).contains("<h1>C# &amp; Java</h1>"));
        // Suggestion 3 searches "keyword:3", with the colon encoded as %3A.
        suggestions.performItemClick(null, 3, 3);
        assertEquals(base + "s?from=BAIDU_FROM_ID&word=keyword%3A3", web.getLastLoadedUrl());
    }

    @Test
    public void olderWebAdOverlaysLoadTheirAdAndCloseOrFinishWithoutOne() throws Exception {
        String base = TestBackend.start();
        // Clearing the static list makes loadAds fetch from the server, and the test waits until
        // the current ad is the server's ad 202.
        InsideAdWebActivity.adList.clear();
        InsideAdWebActivity.loadAds(RuntimeEnvironment.getApplication());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return InsideAdWebActivity.currentAd.versionCode == 202;
            }
        });
        InsideAdWebActivity inside = Robolectric.setupActivity(InsideAdWebActivity.class);
        assertEquals(base + "files/pages/offer.html", webIn(inside.findViewById(R.id.web)).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the page never finished
        assertTrue(inside.isFinishing());

        // With no exit ad the screen finishes at once, and it still sets
        // MainTabActivity.exitRequested.
        ExitActivity.adInfos.clear();
        MainTabActivity.exitRequested = false;
        assertTrue(Robolectric.setupActivity(ExitActivity.class).isFinishing()); // no exit ad
        assertTrue(MainTabActivity.exitRequested);
        AppEntry ad = new AppEntry();
        ad.label = base + "files/pages/offer.html";
        ad.sortWeight = 1;
        ad.versionCode = 61;
        // With one ad, the screen loads the ad's label URL and logs it as adv|61|1|9|71, and
        // closing it again sets exitRequested.
        ExitActivity.adInfos.add(ad);
        MainTabActivity.exitRequested = false;
        ExitActivity exit = Robolectric.setupActivity(ExitActivity.class);
        assertEquals(ad.label, webIn(exit.findViewById(R.id.web)).getLastLoadedUrl());
        assertTrue(MivinexAgent.getEvents().contains("adv|61|1|9|71"));
        exit.findViewById(R.id.btn_close).performClick();
        assertTrue(exit.isFinishing());
        assertTrue(MainTabActivity.exitRequested);
    }

    @Test
    public void aServerThatFailsGivesAToastAndOpensNoScreen() throws Exception {
        TestBackend.start();
        // Starting the backend and then stopping it leaves a base address with nothing behind it,
        // so every request fails.
        TestBackend.stop();
        RecommendActivity.loaded = false;
        final Activity caller = Robolectric.setupActivity(Activity.class);
        RecommendActivity.openRecommend(caller);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "获取数据失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure toast, no screen has been started.
        assertNull(shadowOf(caller).getNextStartedActivity());
        NewInsideAdActivity.ads.clear();
        // An in-app ad screen with an empty list and no server data finishes by itself.
        final NewInsideAdActivity insideAd = Robolectric.setupActivity(NewInsideAdActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return insideAd.isFinishing();
            }
        });
    }
}
