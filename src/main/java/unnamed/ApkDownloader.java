package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.mivinex.wifiplus.box.ApkDownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Downloads with a notification: the recommendation, game and web screens start them through
 * box.ApkDownloadService with a notification id. The transfer itself, its table and files are
 * ApkDownloader2's; this keeps which package came from which source (DownloadDb, or AppPointDb for
 * the hot recommendations) for the install receiver, shows the progress in the notification and
 * relays it as com.mivinex.lab.gamenavigation.A_D with NAME, STATE (0 started, 1 downloading with
 * PERCENT, 2 downloaded, 4 paused, -1 failed) to the screens that listen for it. A paused download
 * stays relayed, so that its resume from the download centre reaches the screens too.
 */
public class ApkDownloader {

    public static final String ACTION = "com.mivinex.lab.gamenavigation.A_D";
    /** Sources of a download: the recommendations (DownloadDb) and the hot ads (AppPointDb). */
    public static final int SOURCE_DOWNLOAD = 0;
    public static final int SOURCE_HOT = 1;
    /** The relay of each download, by its name. */
    private static final Map<String, BroadcastReceiver> relays = new HashMap<String, BroadcastReceiver>();

    public static void startDownload(Context context, int notifyId, String url, String name, String pkg, String icon, String stats, boolean isFromClick, int advPosition) {
        startWithSource(context, notifyId, url, name, pkg, icon, stats, SOURCE_DOWNLOAD, advPosition);
    }

    /** Starts ApkDownloadService for the download unless it runs already or was asked for within a second. */
    static void startWithSource(Context context, int notifyId, String url, String name, String pkg, String icon, String stats, int source, int advPosition) {
        if (url == null || url.equals("") || name == null || name.equals("")) {
            ToastUtil.showToast(context, "很抱歉，未获取下载地址");
            return;
        }
        if (url.equals(ApkDownloader2.lastUrl) && System.currentTimeMillis() - ApkDownloader2.lastRequestTime < 1000) {
            return;
        }
        ApkDownloader2.lastUrl = url;
        ApkDownloader2.lastRequestTime = System.currentTimeMillis();
        DownloadDb2 db = new DownloadDb2(context);
        JSONObject info = db.queryDownload(name);
        db.close();
        if (info != null && (info.optInt("state") == 0 || (info.optInt("state") == 1 && hasPartialDownload(context, name)))) {
            return;
        }
        Intent intent = new Intent(context, ApkDownloadService.class);
        intent.putExtra("TYPE", 0);
        intent.putExtra("NOTIFY_ID", notifyId);
        intent.putExtra("URL", url);
        intent.putExtra("NAME", name);
        intent.putExtra("PKG", pkg);
        intent.putExtra("ICON", icon);
        intent.putExtra("STATS", stats);
        intent.putExtra("SOURCE", source);
        intent.putExtra("ADVPOSITION", advPosition);
        context.startService(intent);
    }

    /** Downloads for the recommendations; on the main thread it moves to a thread of its own. */
    public static void download(final Context context, final int notifyId, final String url, final String name, final String pkg, final String icon, final String stats, boolean isFromClick, final int advPosition) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                public void run() {
                    downloadWithSource(context, notifyId, url, name, pkg, icon, stats, SOURCE_DOWNLOAD, advPosition);
                }
            }.start();
        } else {
            downloadWithSource(context, notifyId, url, name, pkg, icon, stats, SOURCE_DOWNLOAD, advPosition);
        }
    }

    /** Records the package under its source, then downloads on the calling thread. */
    public static void downloadWithSource(Context context, final int notifyId, String url, final String name, String pkg, String icon, String stats, int source, int advPosition) {
        final Context app = context.getApplicationContext();
        if (pkg != null && !pkg.equals("")) {
            DownloadDb db = source == SOURCE_HOT ? new AppPointDb(app) : new DownloadDb(app);
            db.save(pkg, notifyId, name);
            db.close();
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(name)
                .setContentText("0%")
                .setProgress(100, 0, false)
                .setOngoing(true);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notifyId, builder.build());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (!name.equals(intent.getStringExtra("APK"))) {
                    return;
                }
                int state = intent.getIntExtra("STATE", 0);
                long size = intent.getLongExtra("SIZE", 0);
                long total = intent.getLongExtra("TOTAL", 0);
                Intent relay = new Intent(ACTION).putExtra("NAME", name);
                if (state == 1 && total > 0) {
                    int percent = (int) (size * 100 / total);
                    relay.putExtra("STATE", 1).putExtra("PERCENT", percent);
                    nm.notify(notifyId, builder.setProgress(100, percent, false).setContentText(percent + "%").setOngoing(true).build());
                } else if (state == 3) {
                    relay.putExtra("STATE", 2).putExtra("PERCENT", 100);
                    Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(getApkPath(name))), "application/vnd.android.package-archive");
                    builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setContentText("下载完成，点击安装")
                            .setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setContentIntent(PendingIntent.getActivity(app, notifyId, install, PendingIntent.FLAG_UPDATE_CURRENT));
                    nm.notify(notifyId, builder.build());
                    stopRelay(app, name);
                } else if (state == 2) {
                    relay.putExtra("STATE", 4);
                    nm.notify(notifyId, builder.setOngoing(false).setContentText("已暂停").build());
                } else {
                    relay.putExtra("STATE", 0);
                }
                app.sendBroadcast(relay);
            }
        };
        synchronized (relays) {
            stopRelay(app, name);
            relays.put(name, receiver);
        }
        app.registerReceiver(receiver, new IntentFilter("com.mivinex.wifiplus.download.A_D"));
        ApkDownloader2.download(app, url, name, pkg, icon, stats, advPosition);
        // A package that the server refuses ends with no broadcast and its row still connecting (0):
        // the download failed, and its row goes so that a retry starts afresh. The failure is
        // relayed on the main thread, after the start.
        DownloadDb2 db = new DownloadDb2(app);
        JSONObject row = db.queryDownload(name);
        if (row != null && row.optInt("state") == 0) {
            db.deleteTask(name);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stopRelay(app, name);
                    nm.notify(notifyId, builder.setProgress(0, 0, false).setOngoing(false).setContentText("下载失败").build());
                    app.sendBroadcast(new Intent(ACTION).putExtra("NAME", name).putExtra("STATE", -1));
                }
            });
        }
        db.close();
    }

    /** Ends the relay of this download, if there is one. */
    private static void stopRelay(Context app, String name) {
        synchronized (relays) {
            BroadcastReceiver relay = relays.remove(name);
            if (relay != null) {
                app.unregisterReceiver(relay);
            }
        }
    }

    /** The name the package was downloaded under, else its label when installed, else null. */
    public static String getAppName(Context context, String pkg) {
        DownloadDb db = new DownloadDb(context);
        String name = db.getName(pkg);
        db.close();
        if (name == null) {
            db = new AppPointDb(context);
            name = db.getName(pkg);
            db.close();
        }
        if (name == null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                name = info.loadLabel(pm).toString();
            } catch (Exception e) {
                AppLog.info("ApkDownloader", "getAppName " + e);
            }
        }
        return name;
    }

    public static String getApkPath(String name) {
        return ApkDownloader2.getApkPath(name);
    }

    public static boolean isInstalled(Context context, String pkg) {
        return ApkDownloader2.isInstalled(context, pkg);
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return ApkDownloader2.isInstalled(context, pkg);
    }

    public static boolean isDownloaded(Context context, String name) {
        return ApkDownloader2.isApkDownloaded(context, name);
    }

    public static boolean isApkDownloaded(Context context, String name) {
        return ApkDownloader2.isApkDownloaded(context, name);
    }

    public static boolean isApkAvailable(Context context, String name) {
        return ApkDownloader2.isApkDownloaded(context, name);
    }

    public static boolean isApkReady(Context context, String name) {
        return ApkDownloader2.isApkDownloaded(context, name);
    }

    public static boolean hasPartialDownload(Context context, String name) {
        return ApkDownloader2.isTempDownloaded(context, name);
    }

    public static boolean installApk(Context context, String name) {
        return ApkDownloader2.installApk(context, name);
    }

    public static boolean install(Context context, String name) {
        return ApkDownloader2.installApk(context, name);
    }

    public static void launchApp(Context context, String pkg) {
        ApkDownloader2.launchApp(context, pkg);
    }

    public static void launch(Context context, String pkg) {
        ApkDownloader2.launchApp(context, pkg);
    }
}
