/*
 * Builds the offer-wall ad list once and caches it in a singleton. setup must supply the context
 * and callback before loadAds, which runs on BackgroundExecutor. loadAds either replays the cached
 * list, reports a load already in progress, or fetches server content. requestPlatformInfo reads
 * the platform limits and calls buildAdList. buildAdList picks channel-specific or default
 * delivery entries, drops installed, rejected or oversized apps, and turns each remaining entry
 * into JSON through createAdJson. The shared state field is 101 while loading, 103 on success and
 * 102 on failure, and results and errors go to the callback.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralWallModel {
    private static IntegralWallModel instance;
    /**
     * Replaced by advPlatform.pointMin when the server sends a positive value; being static, the
     * value is shared across the class.
     */
    public static int pointMin = 70;//最低广告积分
    /**
     * Replaced by advPlatform.packageMax when the server sends a positive value.
     */
    public static long packageMax = 31457280;
    private AdListener2 callback;
    private static long refreshInterval = 30 * 60 * 1000L;
    private Context context;
    /**
     * 0 before any load, 101 while loading, 102 after a failure, 103 once adList holds a result.
     */
    private int state;
    private JSONArray adList= new JSONArray();

    public static IntegralWallModel getInstance() {
        if (instance == null) {
            instance = new IntegralWallModel();
        }
        return instance;
    }

    /**
     * Returns the singleton rather than this; the two are the same object only when setup is
     * called on getInstance().
     */
    public IntegralWallModel setup(Context context, AdListener2 callback) {
        this.context = context;
        this.callback = callback;
        return instance;
    }

    public interface AdListener2 {
        public void onAdsLoaded(JSONArray ads);

        public void onError2(int errorCode);
    }

    /**
     * The context argument is used only for the channel lookup in buildAdList; the package
     * manager, install checks and AdFilter use the context given to setup.
     */
    public void loadAds(final Context context) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 103: 已加载, 101: 正在加载
                if (state == 103 && adList != null) {
                    // Once state is 103, the cached list is replayed and no new request is made.
                    callback.onAdsLoaded(adList);
                } else if (state == 101) {
                    // A second call during a load gets error 1004 rather than waiting; after a
                    // failure (102), the next call starts a fresh request.
                    callback.onError2(1004);
                } else {
                    state = 101;
                    requestPlatformInfo(context);
                }
            }
        });
    }

    private void requestPlatformInfo(Context context) {
        String content = ServerApi.fetchNetContent();
        AppLog.info("IntergralWallModel", "requestPlatformInfo:" + content);
        // A response rejected by ServerApi.isResponseOk reports 1001 and marks the load failed.
        if (!ServerApi.isResponseOk(content)) {
            callback.onError2(1001);
            state = 102;
            return;
        }
        int platformId = 0;
        try {
            JSONObject obj = new JSONObject(content);
            JSONObject data = obj.getJSONObject("data");

            JSONObject advPlatform = data.optJSONObject("advPlatform");
            if (advPlatform != null) {
                // When advPlatform exists, its three keys are required: a missing one throws and
                // ends in error 1001 below.
                platformId = advPlatform.getInt("platformId");
                long size = advPlatform.getLong("packageMax");
                int point = advPlatform.getInt("pointMin");
                if (size > 0) {
                    packageMax = size;
                }
                if (point > 0) {
                    pointMin = point;
                }
            }
            // installedPkg is filled from every installed package and passed to both list
            // builders.
            ArrayList<String> installedPkg = new ArrayList<String>();
            PackageManager pm = this.context.getPackageManager();
            List<PackageInfo> ais = pm.getInstalledPackages(0);
            for (PackageInfo pi : ais) {
                installedPkg.add(pi.packageName);
            }
            JSONArray listData = null;
            switch (platformId) {
                case 1:
                    // On SDK_INT below 21, the platform loader is tried first, and a result of at
                    // most one entry is topped up from the server deliveries.
                    if (Build.VERSION.SDK_INT < 21) {
                        listData = loadPlatformAds(platformId, installedPkg);
                        if (listData == null || listData.length() <= 1) {
                            listData = buildAdList(context, platformId, listData, data, installedPkg);
                        }
                    }
                    break;
            }
            // Also covers every platformId other than 1. An empty but non-null list passes through
            // and is cached as a successful load.
            if (listData == null || listData.length() < 1) {
                listData = buildAdList(context, platformId, listData, data, installedPkg);
                if (listData == null) {
                    return; // buildAdList has reported 1003 and marked the load failed
                }
            }
            adList = listData;
            state = 103;
            callback.onAdsLoaded(listData);
        } catch (Exception e) {
            e.printStackTrace();
            state = 102;
            callback.onError2(1001);
        }
    }

    private JSONArray loadPlatformAds(int platformId, ArrayList<String> installedPkg) {
        return null;
    }

    /**
     * Appends to listData, creating it when null, and returns it. Any exception while parsing
     * aborts the whole build, reports 1003, sets state 102 and returns null.
     */
    private JSONArray buildAdList(Context context, int platformId, JSONArray listData, JSONObject data, ArrayList<String> installedPkg) {
        if (listData == null) {
            listData = new JSONArray();
        }
        JSONArray deliveries = null;
        try {
            // A channel of "Foo" reads data.foo, falling back to data.deliveries when that key is
            // absent.
            String channelName = CommonUtils.getMetaDataString(context, "UMENG_CHANNEL");
            if (channelName == null || channelName.equals("")) {
                deliveries = data.optJSONArray("deliveries");
            } else {
                deliveries = data.optJSONArray(channelName.toLowerCase());
                if (deliveries == null) {
                    deliveries = data.optJSONArray("deliveries");
                }
            }
            if (deliveries != null && deliveries.length() > 0) {
                int length = deliveries.length();
                for (int i = 0; i < length; i++) {
                    JSONObject objItem = deliveries.getJSONObject(i);
                    String pkgName = objItem.optString("pkgName");
                    // Apps with no package name, or already installed, are never offered.
                    if (pkgName.equals("") || ApkDownloader2.isInstalled(this.context, pkgName)) {
                        continue;
                    }
                    AdTargeting targeting= new AdTargeting();
                    targeting.gender=objItem.optInt("gender");
                    targeting.interest=objItem.optInt("interest");
                    targeting.netType=objItem.optInt("netType");
                    targeting.device=objItem.optInt("device");
                    targeting.osVer=objItem.optInt("osVer");
                    targeting.resolution=objItem.optInt("resolution");
                    targeting.operator=objItem.optInt("operator");
                    targeting.area=objItem.optLong("area");
                    if(!AdFilter.accepts(this.context,targeting)){
                        continue;
                    }
                    long id = objItem.optLong("id");
                    // getString makes advName, advUrl, picUrl and pkgSize mandatory; one missing
                    // field in any entry fails the whole list.
                    String advName = objItem.getString("advName");
                    String advUrl = objItem.getString("advUrl");
                    String picUrl = objItem.getString("picUrl");
                    String downCount = objItem.optString("downCount");
                    long pkgSize = CommonUtils.parseSizeToBytes(objItem.getString("pkgSize"));
                    // 超过50MB的安装包不展示
                    if (pkgSize > 52428800L) {
                        continue;
                    }
                    String description = objItem.optString("description");
                    String guide = objItem.optString("guide");
                    // Passes indexes 0, 1 and 2 with the "|" separator to CommonUtils.getSegment
                    // to fill the three guide fields.
                    String guide1 = CommonUtils.getSegment(guide, 0, "|");
                    String guide2 = CommonUtils.getSegment(guide, 1, "|");
                    String guide3 = CommonUtils.getSegment(guide, 2, "|");

                    // index is i, the position in the source array, so skipped entries leave gaps:
                    // if entry 0 is filtered out, the first ad carries index 1.
                    JSONObject adObj = createAdJson(0, i, id + "", pkgName, advName, advUrl, picUrl,
                            downCount, pkgSize, description, guide1, guide2, guide3, "", "", "");
                    listData.put(adObj);
                }
            }
            // The fallback array is used only when nothing survived above; it skips the targeting
            // and size checks but still drops blank or installed packages.
            if (listData != null && listData.length() == 0) {
                deliveries = data.optJSONArray("defaultDeliveries");
                if (deliveries != null && deliveries.length() > 0) {
                    int length = deliveries.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject objItem = deliveries.getJSONObject(i);
                        String pkgName = objItem.optString("pkgName");
                        if (pkgName.equals("") || ApkDownloader2.isInstalled(this.context, pkgName)) {
                            continue;
                        }
                        long id = objItem.optLong("id");
                        String advName = objItem.getString("advName");
                        String advUrl = objItem.getString("advUrl");
                        String picUrl = objItem.getString("picUrl");
                        String downCount = objItem.optString("downCount");
                        long pkgSize = CommonUtils.parseSizeToBytes(objItem.getString("pkgSize"));
                        String description = objItem.optString("description");
                        String guide = objItem.optString("guide");
                        String guide1 = CommonUtils.getSegment(guide, 0, "|");
                        String guide2 = CommonUtils.getSegment(guide, 1, "|");
                        String guide3 = CommonUtils.getSegment(guide, 2, "|");

                        JSONObject adObj = createAdJson(0, i, id + "", pkgName, advName, advUrl, picUrl,
                                downCount, pkgSize, description, guide1, guide2, guide3, "", "", "");
                        listData.put(adObj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError2(1003);
            state = 102;
            return null;
        }
        return listData;
    }

    /**
     * Builds one ad object with fixed keys; the callers pass adId 0 and empty runtime, active_num
     * and active_time. If a put throws, null is returned.
     */
    private JSONObject createAdJson(int adId, int index, String appId,
                                    String pkgName, String appName, String apkUrl,
                                    String iconUrl, String count, long size,
                                    String slogan, String guide1, String guide2,
                                    String guide3, String runtime,
                                    String activeNum, String activeTime) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("adId", adId);
            obj.put("index", index);
            obj.put("appId", appId);
            obj.put("pkgName", pkgName);
            obj.put("appName", appName);
            obj.put("apkUrl", apkUrl);
            obj.put("iconUrl", iconUrl);
            obj.put("count", count);
            obj.put("size", size);
            obj.put("slogan", slogan);
            obj.put("guide1", guide1);
            obj.put("guide2", guide2);
            obj.put("guide3", guide3);
            obj.put("runtime", runtime);
            obj.put("active_num", activeNum);
            obj.put("active_time", activeTime);
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

}
