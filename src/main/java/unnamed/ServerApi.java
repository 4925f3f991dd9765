package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.mivinex.wifiplus.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's backend client. Every call is one HTTP request to the base URL that the manifest
 * meta-data BACKEND_URL gives (read like UMENG_CHANNEL, at each request), naming the device by
 * its IMEI; the backend answers JSON objects whose "code" is 0 when the request was served. A
 * failed request gives "" (so isResponseOk is false), or an IOException where the caller catches
 * one; never a made-up reply.
 */
public class ServerApi {
    private static final String TAG = ServerApi.class.getSimpleName();

    /** Name of the manifest meta-data that holds the backend's base URL. */
    public static final String BASE_URL_KEY = "BACKEND_URL";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";
    private static final int TIMEOUT = 10000;

    // ---- content and configuration (GET) ----

    public static String fetchBannerAdv() {
        return get("adv/banner", null);
    }

    public static String fetchBusiConfig() {
        return get("config/busi", null);
    }

    /** The channels' feature switches. */
    public static String fetchChannels() {
        return get("config/channels", null);
    }

    /** The surfing tab's content channels (news, video, joke, photo). */
    public static String fetchContentChannels() {
        return get("content/channels", null);
    }

    public static String fetchInnerAdv() {
        return get("adv/inner", null);
    }

    public static String fetchNewsAdv() {
        return get("news/adv", null);
    }

    public static String fetchNewsApi() {
        return get("news/api", null);
    }

    public static String fetchSecondaryFind() throws IOException {
        return request("news/secondaryFind", null, null, TIMEOUT);
    }

    /** The speed tests that the device with this IMEI reported. */
    public static String fetchSpeedHistory(String imei) {
        return get("speed/history", "imei=" + encode(imei));
    }

    public static String fetchWelcomeAdv() {
        return get("adv/welcome", null);
    }

    public static String fetchBeautyList() {
        return get("content/beauty", null);
    }

    public static String fetchHotRecommend() {
        return get("adv/hot", null);
    }

    /** The offer wall. */
    public static String fetchNetContent() {
        return get("adv/netContent", null);
    }

    public static String fetchJokeListNew() throws IOException {
        return request("content/joke", null, null, TIMEOUT);
    }

    public static String fetchJokeListNewApi() throws IOException {
        return request("content/jokeApi", null, null, TIMEOUT);
    }

    public static String fetchVideoList() {
        return get("content/video", null);
    }

    public static String fetchVideoListApi() {
        return get("content/videoApi", null);
    }

    public static String fetchGameList() {
        return get("game/list", null);
    }

    public static String fetchMoneyMakeConfig() {
        return get("config/moneyMake", null);
    }

    public static String fetchRecommendAdv() {
        return get("adv/recommend", null);
    }

    /** The install offers of the hardware optimisation screen. */
    public static String fetchWallAdv() {
        return get("adv/wall", null);
    }

    public static String fetchSpecialAdv() {
        return get("adv/special", null);
    }

    /** The point offers of the hardware screen ("requestGetAdInfo"). */
    public static String requestGetAdInfo() {
        return get("adv/pointInfo", null);
    }

    /** Whether ads are shielded for this channel: {data:{shieldAdv}}. */
    public static String checkShield(String channel) {
        return get("config/shield", "channel=" + encode(channel));
    }

    /** The feedback that this device sent, oldest first: {data:[{name,email,content,time}]}. */
    public static String fetchFeedback(String imei) {
        return get("feedback/list", "imei=" + encode(imei));
    }

    // ---- points and VIP (the user is found by the device's IMEI) ----

    /** The user's VIP record, created with its welcome points on the first call. */
    public static String requestGetVip(String imei) {
        return post("vip/get", "imei=" + encode(imei));
    }

    public static String requestVipLevelUp(long userId, int level) {
        return post("vip/levelUp", "userId=" + userId + "&level=" + level);
    }

    /** The remaining slots of a phone-credit activity. */
    public static String requestGetVipGoods(long userId, int activityId) {
        return post("vip/goods", "userId=" + userId + "&activityId=" + activityId);
    }

    /** Spends the activity's points on phone credit for this phone number. */
    public static String requestExchangeVipGoods(long userId, int activityId, String phone) {
        return post("vip/exchange", "userId=" + userId + "&activityId=" + activityId
                + "&phone=" + encode(phone));
    }

    // ---- reports (POST) ----

    public static String reportSpeedInfo(String imei, int delay, int maxSpeed, int avgSpeed) {
        return post("speed/report", "imei=" + encode(imei) + "&delay=" + delay + "&max="
                + maxSpeed + "&average=" + avgSpeed);
    }

    /** An offer-wall app was installed (platform 1). */
    public static String reportAdvClick(int activeType, String pkg, String appName, long size) {
        return post("report/advClick", "type=" + activeType + "&pkgName=" + encode(pkg)
                + "&appName=" + encode(appName) + "&size=" + size);
    }

    /** A point app was installed. */
    public static String reportPlatAdv(int adId, String pkg, String name, long size) {
        return post("report/platAdv", "adId=" + adId + "&pkgName=" + encode(pkg) + "&appName="
                + encode(name) + "&size=" + size);
    }

    /** Reports a game event (1 detail shown, 2 download) on its own thread. */
    public static void reportGameAsync(final long id, final String pkg, final int op) {
        new Thread() {
            @Override
            public void run() {
                post("report/game", "id=" + id + "&pkgName=" + encode(pkg) + "&op=" + op);
            }
        }.start();
    }

    public static String sendFeedback(String name, String email, String content) {
        return post("feedback/send", "name=" + encode(name) + "&email=" + encode(email)
                + "&content=" + encode(content));
    }

    // ---- raw HTTP ----

    /**
     * GET of an absolute URL with the query params ("a=1&b=2", may be empty); timeout in
     * milliseconds, 0 for the default. Gives "" on failure.
     */
    public static String httpGetWithParams(String url, String params, int timeout) {
        if (params != null && params.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + params;
        }
        try {
            return exchange(url, null, timeout > 0 ? timeout : TIMEOUT);
        } catch (IOException e) {
            Log.i(TAG, "GET " + url + " failed: " + e);
            return "";
        }
    }

    /** POST of body (form-encoded) to an absolute URL. Gives "" on failure. */
    public static String httpPost(String url, String body) {
        try {
            return exchange(url, body == null ? "" : body, TIMEOUT);
        } catch (IOException e) {
            Log.i(TAG, "POST " + url + " failed: " + e);
            return "";
        }
    }

    /** True when the reply is a JSON object that the backend marked served (code 0). */
    public static boolean isResponseOk(String response) {
        if (response == null || response.trim().length() == 0) {
            return false;
        }
        try {
            return new JSONObject(response).optInt("code", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    // ---- helpers ----

    private static String get(String path, String query) {
        try {
            return request(path, query, null, TIMEOUT);
        } catch (IOException e) {
            Log.i(TAG, path + " failed: " + e);
            return "";
        }
    }

    private static String post(String path, String body) {
        try {
            return request(path, null, body, TIMEOUT);
        } catch (IOException e) {
            Log.i(TAG, path + " failed: " + e);
            return "";
        }
    }

    private static String request(String path, String query, String body, int timeout)
            throws IOException {
        // every request names the device, whose user earns the points and owns the feedback
        String device = "device=" + encode(DeviceInfo.imei);
        String url = getBaseUrl() + path + "?" + (query == null ? device : query + "&" + device);
        return exchange(url, body, timeout);
    }

    /** One request: a GET when body is null, else a form POST. Non-2xx replies fail. */
    private static String exchange(String url, String body, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** The BACKEND_URL meta-data of the running application, ending with "/". */
    static String getBaseUrl() {
        String url = getSetting(BASE_URL_KEY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /** The application's meta-data value of that name, or defaultValue when it has none. */
    public static String getSetting(String name, String defaultValue) {
        String value = null;
        Context context = MyApplication.getInstance();
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null) {
                    value = meta.getString(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
