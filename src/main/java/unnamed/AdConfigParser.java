/*
 * Turns JSON replies fetched through ServerApi into app objects: ad entries, feature settings,
 * news articles, config properties, a shield value, find-list and channel items, and speed-test
 * history. Most methods fetch the text themselves, check it with ServerApi.isResponseOk or a
 * non-empty test, then walk a "data" object or array with opt* getters, so absent keys become 0 or
 * empty strings instead of errors. getBannerAds and getNewInsideAds share one path: pick an array
 * keyed by the app's channel metadata, keep entries that AdFilter.matches accepts, and fall back
 * to a default array when none remain. List-returning methods hand back an empty list, not null,
 * when the reply holds nothing usable.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser {
    private static final String TAG = AdConfigParser.class.getSimpleName();

    /**
     * Returns the integer under name, or 1 when the key is absent or not readable as a number;
     * malformed JSON also gives 1 after the stack trace is printed. For {"a":5}, "a" gives 5 and
     * "b" gives 1.
     */
    public final static int getJsonInt(String json, String name) {
        int id = 1;
        try {
            id = new JSONObject(json).optInt(name, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds the banner list from a freshly fetched reply. Only entries accepted by
     * AdFilter.matches are kept; if none are kept, or no array is found, every entry of
     * defaultBannerAdvs is used unfiltered. Parse failures of the reply text propagate as
     * JSONException.
     */
    public static List<AppEntry> getBannerAds(Context ctx) throws JSONException {
        List<AppEntry> entries = new ArrayList<AppEntry>();
        String json = ServerApi.fetchBannerAdv();
        JSONObject jo = new JSONObject(json);
        if (jo != null) {
            jo = jo.optJSONObject("data");
            if (jo != null) {
                JSONArray ja = null;
                // The array is looked up under the lowercased channel string, so channel "ABC"
                // reads data.abc; a missing key, or a null or empty channel, falls back to
                // bannerAdvs. A channel array that exists but is empty is not replaced by
                // bannerAdvs: it leaves entries empty and leads to the default list.
                String umengChannel = CommonUtils.getMetaDataString(ctx,
                        "UMENG_CHANNEL");
                if (umengChannel != null && !umengChannel.equals("")) {
                    ja = jo.optJSONArray(umengChannel.toLowerCase());
                    if (ja == null) {
                        ja = jo.optJSONArray("bannerAdvs");
                    }
                } else {
                    ja = jo.optJSONArray("bannerAdvs");
                }

                if (ja != null && ja.length() > 0) {
                    entries = new ArrayList<AppEntry>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jt = ja.optJSONObject(i);
                        // Absent targeting keys default to 0; AdFilter.matches gets these values
                        // with ctx and decides whether the entry is kept.
                        AdTargeting adTargeting = new AdTargeting();
                        adTargeting.gender = jt.optInt("gender");
                        adTargeting.interest = jt.optInt("interest");
                        adTargeting.netType = jt.optInt("netType");
                        adTargeting.device = jt.optInt("device");
                        adTargeting.osVer = jt.optInt("osVer");
                        adTargeting.resolution = jt.optInt("resolution");
                        adTargeting.operator = jt.optInt("operator");
                        adTargeting.area = jt.optLong("area");
                        if (AdFilter.matches(ctx, adTargeting)) {
                            // Fields are filled by JSON key, not by what their names suggest:
                            // pkgName goes to url, picUrl to packageName and category, advUrl to
                            // label, path and md5, advName to name and description, pictures to
                            // tag, slogan to developer, subType to uid and advOrder to sortWeight.
                            AppEntry ae = new AppEntry();
                            ae.versionCode = jt.optInt("id");
                            ae.name = jt.optString("advName");
                            ae.description = jt.optString("advName");
                            ae.url = jt.optString("pkgName");
                            ae.packageName = jt.optString("picUrl");
                            ae.label = jt.optString("advUrl");
                            ae.path = jt.optString("advUrl");
                            ae.category = jt.optString("picUrl");
                            ae.installTime = jt.optLong("pkgSize");
                            ae.key = jt.optString("banner");
                            ae.installTime = jt.optLong("pkgSize");
                            ae.tag = jt.optString("pictures");
                            ae.developer = jt.optString("slogan");
                            ae.uid = jt.optInt("subType");
                            ae.sortWeight = jt.optInt("advOrder");
                            ae.md5 = jt.optString("advUrl");
                            entries.add(ae);
                        }
                    }
                }

                // The fallback runs only when the filtered pass added nothing; default entries
                // skip the targeting check and are built like the ones above except that md5 is
                // not set.
                if (entries.size() == 0) {
                    JSONArray ds = jo.optJSONArray("defaultBannerAdvs");
                    if (ds != null && ds.length() > 0) {
                        for (int j = 0; j < ds.length(); j++) {
                            JSONObject jt = ds.optJSONObject(j);
                            AppEntry ae = new AppEntry();
                            ae.versionCode = jt.optInt("id");
                            ae.name = jt.optString("advName");
                            ae.description = jt.optString("advName");
                            ae.url = jt.optString("pkgName");
                            ae.packageName = jt.optString("picUrl");
                            ae.label = jt.optString("advUrl");
                            ae.path = jt.optString("advUrl");
                            ae.category = jt.optString("picUrl");
                            ae.installTime = jt.optLong("pkgSize");
                            ae.key = jt.optString("banner");
                            ae.installTime = jt.optLong("pkgSize");
                            ae.tag = jt.optString("pictures");
                            ae.developer = jt.optString("slogan");
                            ae.uid = jt.optInt("subType");
                            ae.sortWeight = jt.optInt("advOrder");
                            entries.add(ae);
                        }
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Parses a reply the caller already fetched, giving one ScanStats per element of the top-level
     * data array, or an empty list when isResponseOk rejects it. getJSONArray and getJSONObject
     * throw JSONException if data is missing or an element is not an object, which ends the whole
     * parse.
     */
    public static List<ScanStats> parseFeatureFlags(String json)
            throws JSONException {
        List<ScanStats> entries = new ArrayList<ScanStats>();
        if (ServerApi.isResponseOk(json)) {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = jo.getJSONArray("data");
            for (int i = 0; i < ja.length(); i++) {
                ScanStats ce = new ScanStats();
                JSONObject jt = ja.getJSONObject(i);
                // Setters take values from server keys with unrelated names, for example point
                // feeds setFailCount, channel feeds setLastMessage and shieldCity feeds
                // setStatusText as text; absent integers become 0 and absent strings empty.
                ce.setSuccessCount(jt.optInt("id"));
                ce.setFailCount(jt.optInt("point"));
                ce.setTotalCount(jt.optInt("hotRecommend"));
                ce.setRetryCount(jt.optInt("ad"));
                ce.setTimeoutCount(jt.optInt("special"));
                ce.setLevel(jt.optInt("insideAd"));
                ce.setSkipCount(jt.optInt("newsRecommend"));
                ce.setLastMessage(jt.optString("channel"));
                ce.setProgress(jt.optInt("recommend"));
                ce.setTotal(jt.optInt("version"));
                ce.setFlag(jt.optInt("banner"));
                ce.setStartDelay(jt.optInt("game"));
                ce.setScanInterval(jt.optInt("float"));
                ce.setStage(jt.optInt("hot"));
                ce.setMaxThreads(jt.optInt("quit"));
                ce.setBatchSize(jt.optInt("security"));
                ce.setQueueSize(jt.optInt("rewardScore"));
                ce.setCacheSize(jt.optInt("hardwareOptimize"));
                ce.setBufferSize(jt.optInt("huaweiFound"));
                ce.setPollInterval(jt.optInt("informationAd"));
                ce.setWaitTime(jt.optInt("optimizeFinishAd"));
                ce.setRetryLimit(jt.optInt("informationActivity"));
                ce.setErrorCode(jt.optInt("changeScore"));
                ce.setStatusText(jt.optString("shieldCity"));
                ce.setMode(jt.optInt("findWallPaper"));
                entries.add(ce);
            }
        }
        return entries;
    }

    /**
     * 获取Zaker新闻
     *
     * @param sign true: 随机选择列表中的一个接口, false: 使用列表中的第一个接口
     */
    public static List<ProfileRecord> loadTelecomNews(boolean sign)
            throws JSONException {
        List<ProfileRecord> entries = new ArrayList<ProfileRecord>();
        // Two requests run in order: a GET to the index URL, taken from the NEWS_INDEX_URL setting
        // with a built-in fallback, returns endpoint entries under data.list, then the chosen
        // entry's api_url is posted to and its data.list holds the articles. An empty reply at
        // either step returns an empty list.
        String apiRoot = ServerApi.getSetting("NEWS_INDEX_URL",
                "http://iphone.myzaker.com/zaker/apps_telecom.php?for=wifi-amplifier");
        String json = ServerApi.httpGetWithParams(apiRoot, "", 0);
        if (StringUtils.isNotEmpty(json)) {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                jo = jo.optJSONObject("data");
                if (jo != null) {
                    JSONArray ja = jo.optJSONArray("list");
                    if (ja != null && ja.length() > 0) {
                        // The first endpoint is the default; with sign true,
                        // Random.nextInt(length) picks 0 to length-1, so four endpoints give index
                        // 0, 1, 2 or 3, with a fresh Random on each call.
                        JSONObject jt = ja.optJSONObject(0);
                        if (sign) {
                            int randomIndex = new Random().nextInt(ja.length());
                            jt = ja.optJSONObject(randomIndex);
                        }

                        json = ServerApi
                                .httpPost(jt.optString("api_url"), "");
                        if (StringUtils.isNotEmpty(json)) {
                            jo = new JSONObject(json);
                            if (jo != null) {
                                jo = jo.optJSONObject("data");
                                if (jo != null) {
                                    ja = jo.optJSONArray("list");
                                    if (ja != null && ja.length() > 0) {
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject jtt = ja
                                                    .optJSONObject(i);
                                            ProfileRecord entry = new ProfileRecord();
                                            entry.name = jtt.optString("pk");
                                            entry.title = jtt.optString("title");
                                            entry.imageUrl = jtt.optString("thumbnail_pic_s");
                                            // An article without a thumbnail is skipped before its
                                            // remaining fields are read, so the result can be
                                            // shorter than the reply's list.
                                            if (StringUtils.isEmpty(entry.imageUrl)) {
                                                continue;
                                            }
                                            entry.date = jtt.optString("date");
                                            entry.source = jtt.optString("author_name");
                                            entry.author = jtt.optString("author_name");
                                            entry.url = jtt.optString("url");
                                            // type and viewType are fixed for this source, not read
                                            // from the response.
                                            entry.type = -1;
                                            entry.viewType = 1;
                                            entries.add(entry);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return entries;
    }

    // 获取新闻文章
    public static List<ProfileRecord> getRecommendNews(boolean isAdv,
                                                  boolean isWap) throws JSONException {
        // isAdv chooses the advert news endpoint over the plain news endpoint; both replies are
        // read the same way from data.recommend, and nothing is returned unless isResponseOk
        // accepts the reply.
        List<ProfileRecord> entries = new ArrayList<ProfileRecord>();
        String json = null;
        if (isAdv) {
            json = ServerApi.fetchNewsAdv();
        } else {
            json = ServerApi.fetchNewsApi();
        }

        if (ServerApi.isResponseOk(json)) {
            JSONObject object = new JSONObject(json);
            JSONObject jsonObject = object.optJSONObject("data");
            // A reply without a data object yields an empty list rather than an error.
            if (jsonObject != null) {
                JSONArray dataArray = jsonObject.optJSONArray("recommend");
                if (dataArray != null && dataArray.length() > 0) {

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jt = dataArray.optJSONObject(i);
                        ProfileRecord entry = new ProfileRecord();
                        // infoType becomes viewType and position becomes timestamp; viewType has
                        // to be set before the image check below, which depends on it.
                        entry.id = jt.optInt("id");
                        entry.author = jt.optString("author");
                        entry.title = jt.optString("title");
                        entry.source = jt.optString("source");
                        entry.viewType = jt.optInt("infoType");
                        entry.type = jt.optInt("type");
                        entry.url = jt.optString("url");
                        entry.date = jt.optString("date");
                        entry.viewType = jt.optInt("infoType");
                        entry.imageUrl = jt.optString("picture");
                        entry.timestamp = jt.optLong("position");
                        JSONArray images = jt.optJSONArray("imgs");
                        // Only view types 2 and 3 collect image URLs. They are joined with "|" and no
                        // trailing separator, so three images give "a|b|c". Other view types leave
                        // imageUrls unset.
                        if ((entry.viewType == 3 || entry.viewType == 2)
                                && images != null && images.length() > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0; j < images.length(); j++) {
                                JSONObject io = images.optJSONObject(j);
                                sb.append(io.optString("url"));
                                if (j != images.length() - 1) {
                                    sb.append("|");
                                }
                            }
                            entry.imageUrls = sb.toString();
                        }
                        // Every entry from this source gets score 1.
                        entry.score = 1;
                        // Kept only if isWap is true or type is non-zero, and hasRequiredFields
                        // accepts the entry: with isWap false, a type 0 item is dropped even when
                        // complete, while a complete type 2 item is kept.
                        if ((isWap || entry.type != 0) && entry.hasRequiredFields(entry)) {
                            entries.add(entry);
                        }
                    }
                }
            }
        }

        return entries;
    }

    /**
     * Maps each element of data.config to a property keyed by its name with its content as value;
     * a later element with the same name replaces an earlier one. With no config array the result
     * is an empty Properties, and an element that is not an object makes getJSONObject throw.
     */
    public static Properties getConfigProperties() throws JSONException {
        Properties prop = new Properties();
        String json = ServerApi.fetchBusiConfig();
        JSONObject jo = new JSONObject(json);
        if (jo != null) {
            jo = jo.optJSONObject("data");
            if (jo != null) {
                JSONArray ja = jo.optJSONArray("config");
                if (ja != null && ja.length() > 0) {
                    prop = new Properties();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject object = ja.getJSONObject(i);
                        if (object != null) {
                            String content = object.optString("content");
                            prop.setProperty(object.optString("name"), content);
                        }
                    }
                }
            }
        }
        return prop;
    }

    // 是否ShieldAdv
    public static int getShieldAdv(String json) throws JSONException {
        // -1 is returned when the checked reply fails isResponseOk or has no data object; if data
        // exists without shieldAdv, optInt gives 0 instead, so the two cases give different
        // values.
        int nShieldAdv = -1;
        // The argument is first passed through ServerApi.checkShield; its result, not the original
        // text, is what gets logged and parsed.
        json = ServerApi.checkShield(json);
        AppLog.info(TAG, "getShieldAdvInfo : " + json);
        if (ServerApi.isResponseOk(json)) {
            JSONObject jb = new JSONObject(json);
            if (jb != null) {
                jb = jb.optJSONObject("data");
                if (jb != null)
                    nShieldAdv = jb.optInt("shieldAdv");
            }
        }

        return nShieldAdv;
    }

    public static List<ListItem> getSecondaryFindList() throws IOException,
            JSONException {
        List<ListItem> secondaryFindList = new ArrayList<ListItem>();
        String json = ServerApi.fetchSecondaryFind();
        if (ServerApi.isResponseOk(json)) {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject data = jsonObject.optJSONObject("data");
            // A reply without a data object leaves laws null and returns an empty list.
            JSONArray laws = data == null ? null : data.optJSONArray("secondaryFind");
            if (laws != null && laws.length() > 0) {
                secondaryFindList.clear();
                for (int i = 0; i < laws.length(); i++) {
                    JSONObject jt = laws.optJSONObject(i);
                    ListItem item = new ListItem();
                    item.setDescription(jt.optString("name"));
                    item.setTarget(jt.optString("url"));
                    item.setRank(jt.optInt("ordering"));
                    item.setIconUrl(jt.optString("icon"));
                    item.setType(jt.optInt("type"));
                    secondaryFindList.add(item);
                }
                // Order comes from ListItem's own compareTo, not from the order of the reply.
                Collections.sort(secondaryFindList);
            }
        }
        return secondaryFindList;
    }

    /**
     * Picks the banner array exactly as getBannerAds does but keeps every entry without an
     * AdFilter check and never reads defaultBannerAdvs, so an empty or missing array gives an
     * empty list. Entries are built with the same key mapping, md5 included.
     */
    public static List<AppEntry> getBannerAdsNoFallback(Context ctx)
            throws JSONException {
        List<AppEntry> entries = new ArrayList<AppEntry>();
        String json = ServerApi.fetchBannerAdv();
        JSONObject jo = new JSONObject(json);
        if (jo != null) {
            jo = jo.optJSONObject("data");
            if (jo != null) {
                JSONArray ja = null;
                String umengChannel = CommonUtils.getMetaDataString(ctx,
                        "UMENG_CHANNEL");
                if (umengChannel != null && !umengChannel.equals("")) {
                    ja = jo.optJSONArray(umengChannel.toLowerCase());
                    if (ja == null) {
                        ja = jo.optJSONArray("bannerAdvs");
                    }
                } else {
                    ja = jo.optJSONArray("bannerAdvs");
                }

                if (ja != null && ja.length() > 0) {
                    entries = new ArrayList<AppEntry>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jt = ja.optJSONObject(i);
                        AppEntry ae = new AppEntry();
                        ae.versionCode = jt.optInt("id");
                        ae.name = jt.optString("advName");
                        ae.description = jt.optString("advName");
                        ae.url = jt.optString("pkgName");
                        ae.packageName = jt.optString("picUrl");
                        ae.label = jt.optString("advUrl");
                        ae.path = jt.optString("advUrl");
                        ae.category = jt.optString("picUrl");
                        ae.installTime = jt.optLong("pkgSize");
                        ae.key = jt.optString("banner");
                        ae.installTime = jt.optLong("pkgSize");
                        ae.tag = jt.optString("pictures");
                        ae.developer = jt.optString("slogan");
                        ae.uid = jt.optInt("subType");
                        ae.sortWeight = jt.optInt("advOrder");
                        ae.md5 = jt.optString("advUrl");
                        entries.add(ae);
                    }
                }
            }
        }
        return entries;
    }

    // 获取新的内部广告
    public static List<AppEntry> getNewInsideAds(Context ctx) throws JSONException {
        // Unlike getBannerAds, the reply is logged and must pass isResponseOk. The channel array
        // falls back to newInnerAdvs, entries pass through AdFilter.matches, and
        // defaultNewInnerAdv is used unfiltered when none pass.
        List<AppEntry> entries = new ArrayList<AppEntry>();
        String json = ServerApi.fetchInnerAdv();
        AppLog.info(TAG, "getNewInsideAdInfos : " + json);
        if (ServerApi.isResponseOk(json)) {
            JSONObject jo = new JSONObject(json);
            jo = jo.optJSONObject("data");
            if (jo != null) {
                JSONArray ja = null;
                String umengChannel = CommonUtils.getMetaDataString(ctx,
                        "UMENG_CHANNEL");
                if (umengChannel != null && !umengChannel.equals("")) {
                    ja = jo.optJSONArray(umengChannel.toLowerCase());
                    if (ja == null) {
                        ja = jo.optJSONArray("newInnerAdvs");
                    }
                } else {
                    ja = jo.optJSONArray("newInnerAdvs");
                }

                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jt = ja.optJSONObject(i);
                        AdTargeting adTargeting = new AdTargeting();
                        adTargeting.gender = jt.optInt("gender");
                        adTargeting.interest = jt.optInt("interest");
                        adTargeting.netType = jt.optInt("netType");
                        adTargeting.device = jt.optInt("device");
                        adTargeting.osVer = jt.optInt("osVer");
                        adTargeting.resolution = jt.optInt("resolution");
                        adTargeting.operator = jt.optInt("operator");
                        adTargeting.area = jt.optLong("area");
                        if (AdFilter.matches(ctx, adTargeting)) {
                            // Inner ads read picture (not pictures) into tag, description into
                            // summary, button into source and refreshTime into flags; the default
                            // entries below set the same fields except flags.
                            AppEntry ae = new AppEntry();
                            ae.uid = jt.optInt("subType");
                            ae.versionCode = jt.optInt("id");
                            ae.name = jt.optString("advName");
                            ae.label = jt.optString("advUrl");
                            ae.url = jt.optString("pkgName");
                            ae.tag = jt.optString("picture");
                            ae.developer = jt.optString("slogan");
                            ae.key = jt.optString("banner");
                            ae.sortWeight = jt.optInt("advOrder");
                            ae.installTime = jt.optLong("pkgSize");
                            ae.description = jt.optString("advName");
                            ae.summary = jt.optString("description");
                            ae.path = jt.optString("advUrl");
                            ae.source = jt.optString("button");
                            ae.flags = jt.optInt("refreshTime");
                            entries.add(ae);
                        }
                    }
                }

                if (entries.size() == 0) {
                    JSONArray ds = jo.optJSONArray("defaultNewInnerAdv");
                    if (ds != null && ds.length() > 0) {
                        for (int j = 0; j < ds.length(); j++) {
                            JSONObject jt = ds.optJSONObject(j);
                            AppEntry ae = new AppEntry();
                            ae.uid = jt.optInt("subType");
                            ae.versionCode = jt.optInt("id");
                            ae.name = jt.optString("advName");
                            ae.label = jt.optString("advUrl");
                            ae.url = jt.optString("pkgName");
                            ae.tag = jt.optString("picture");
                            ae.developer = jt.optString("slogan");
                            ae.key = jt.optString("banner");
                            ae.sortWeight = jt.optInt("advOrder");
                            ae.installTime = jt.optLong("pkgSize");
                            ae.description = jt.optString("advName");
                            ae.summary = jt.optString("description");
                            ae.path = jt.optString("advUrl");
                            ae.source = jt.optString("button");
                            entries.add(ae);
                        }
                    }
                }
            }
        }
        return entries;
    }

    // 获取文章频道
    public static List<RankedRecord> getContentCategories(String lang)
            throws IOException, JSONException {
        // Returns only channels whose position reads group-rank with group "3", ordered by
        // RankedRecord's own compareTo.
        List<RankedRecord> contentList = new ArrayList<RankedRecord>();
        String json = ServerApi.fetchContentChannels();
        if (ServerApi.isResponseOk(json)) {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray laws = data.optJSONArray("contents");
            if (laws != null && laws.length() > 0) {
                contentList.clear();
                for (int i = 0; i < laws.length(); i++) {
                    JSONObject jt = laws.optJSONObject(i);
                    RankedRecord item = new RankedRecord();
                    item.setId(jt.optInt("id"));
                    item.setType(jt.optString("innerName"));
                    // The name value is a JSON object encoded as a string, mapping language codes
                    // to titles; text that does not parse throws JSONException and aborts the
                    // whole list. If lang has no entry or an empty one, the en entry is used, and
                    // without that the title is empty.
                    JSONObject jn = new JSONObject(jt.optString("name"));
                    String name = jn.optString(lang);
                    if (name.equals("")) {
                        name = jn.optString("en");
                    }
                    item.setTitle(name);
                    item.setUrl(jt.optString("url"));
                    String position = jt.optString("position");
                    if (StringUtils.isNotEmpty(position)) {
                        // "3-5" splits into ["3","5"], sets rank 5 and keeps the item; "2-1" sets
                        // rank 1 but is dropped; "3" has one part and is skipped. A non-numeric
                        // rank such as "3-x" makes parseInt throw NumberFormatException out of the
                        // method.
                        String[] positions = position.split("-");
                        if (positions.length == 2) {
                            item.setRank(Integer.parseInt(positions[1]));
                            if (positions[0].equals("3")) {
                                contentList.add(item);
                            }
                        }
                    }
                }
                Collections.sort(contentList);
            }
        }
        return contentList;
    }

    // 测速历史
    public static List<ProductInfo> getSpeedTestHistory(String query) throws JSONException {
        // Same request and parsing as getSpeedTestResults, with query passed on unchanged.
        return getSpeedTestResults(query);
    }

    // 返回测速
    public static List<ProductInfo> getSpeedTestResults(String query)
            throws JSONException {
        // Reads the top-level data array of the speed-history reply into ProductInfo items,
        // skipping elements that are not objects; each item keeps both the raw numbers and display
        // strings.
        List<ProductInfo> entries = new ArrayList<ProductInfo>();
        String json = ServerApi.fetchSpeedHistory(query);
        if (ServerApi.isResponseOk(json)) {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                JSONArray ja = jo.optJSONArray("data");
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jt = ja.optJSONObject(i);
                        if (jt != null) {
                            ProductInfo pi = new ProductInfo();
                            pi.setTime(jt.optString("time"));
                            // Display strings append units to the integer, so delay 35 becomes
                            // "35ms" and average 120 becomes "120KB/S"; a missing key shows as 0
                            // with its unit.
                            pi.setDelayText(jt.optInt("delay") + "ms");
                            pi.setAverageText(jt.optInt("average") + "KB/S");
                            pi.setMaxText(jt.optInt("max") + "KB/S");
                            pi.setDelay(jt.optInt("delay"));
                            pi.setAverage(jt.optInt("average"));
                            pi.setMax(jt.optInt("max"));
                            entries.add(pi);
                        }
                    }
                }
            }
        }
        return entries;
    }

}
