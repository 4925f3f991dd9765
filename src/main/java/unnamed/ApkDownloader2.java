/*
 * Downloads APK files into a downloadApk folder on external storage, resuming from a partial .temp
 * file, then renames the finished file to .apk, reads its label, package and version, and opens
 * the system installer. startDownload filters requests and starts DownloadService with the request
 * in its extras. download does the transfer and keeps a state per name in DownloadDb2: 0 when
 * started, 1 while writing, 2 paused, 3 finished. It broadcasts each change with the name, state,
 * size and total. The database is how the running loop and other code see each other: a state set
 * to 2 elsewhere stops the loop at its next progress check. The remaining methods build the two
 * file paths from a name and check, install, delete or launch apps.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.download.DownloadService;

import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ApkDownloader2
{
    protected static final String TAG = ApkDownloader2.class.getSimpleName();
    /**
     * startDownload reads and writes these two inside its synchronized body to drop a request for
     * the same url within 1000 ms of the last one it accepted.
     */
    public static String lastUrl;
    public static long lastRequestTime;

    /**
     * Builds the finished file's path from the download name: for name "game" it is the external
     * storage directory followed by /downloadApk/game.apk. getTempPath gives the same path ending
     * in .temp; download writes the temp file and renames it to this one.
     */
    public static String getApkPath(String name)
    {
        String apkFile = name + ".apk";
        String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/downloadApk";
        return DOWNLOAD_PATH + "/" + apkFile;
    }

    /**
     * Reads an APK file without installing it and packs the result into a NewsItem whose fields
     * are reused: title holds the app label, url the package name, imageUrl the versionName, type
     * the versionCode, publishTime the file size in bytes, and image the icon bitmap when getIcon
     * is true. Returns null for a null, missing or non-.apk file, when parsing yields nothing, or
     * when any step throws.
     */
    public static NewsItem parseApkInfo(Context context, File apkFile, boolean getIcon)
    {
        NewsItem newsItem = null;
        if (apkFile != null)
        {
            newsItem = new NewsItem();

            try
            {
                PackageInfo info = null;
                String PATH_PackageParser = "android.content.pm.PackageParser";
                String apkPath = apkFile.getAbsolutePath();
                // The suffix check ignores case, so "App.APK" passes.
                if (apkFile.exists() && apkPath.toLowerCase().endsWith(".apk"))
                {
                    // PackageParser is a hidden platform class, so it is reached by reflection: a
                    // constructor taking the path, and parsePackage taking file, path, metrics and
                    // flags 0. If the running platform lacks those signatures the lookup throws
                    // and the method returns null.
                    Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
                    Object packageParser = pkgParserCls.getConstructor(String.class).newInstance(apkPath);
                    DisplayMetrics metrics = new DisplayMetrics();
                    metrics.setToDefaults();
                    Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, int.class});
                    Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(packageParser, new Object[]{new File(apkPath), apkPath, metrics, 0});
                    if (pkgParserPkg != null)
                    {
                        Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
                        if (appInfoFld.get(pkgParserPkg) != null)
                        {
                            ApplicationInfo info_app = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
                            // The context cannot resolve the APK's own resources, so an
                            // AssetManager is pointed at the file and wrapped in a new Resources
                            // built with the context's display metrics and configuration. The icon
                            // and label ids from ApplicationInfo are then resolved against it.
                            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
                            Object assetMag = assetMagCls.newInstance();
                            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", new Class[]{String.class});
                            assetMag_addAssetPathMtd.invoke(assetMag, new Object[]{apkPath});
                            Resources res = context.getResources();
                            Resources resNew = Resources.class.getConstructor(new Class[]{assetMag.getClass(), res.getDisplayMetrics().getClass(), res.getConfiguration().getClass()}).newInstance(new Object[]{assetMag, res.getDisplayMetrics(), res.getConfiguration()});
                            PackageManager pm = context.getPackageManager();
                            if (info_app != null)
                            {
                                Drawable icon = null;
                                if (getIcon)
                                {
                                    if (info_app.icon != 0)
                                    {
                                        icon = resNew.getDrawable(info_app.icon);
                                        newsItem.image = ((BitmapDrawable) icon).getBitmap();
                                    }
                                }

                                // A non-zero label resource id is read from the APK's resources;
                                // otherwise loadLabel asks the package manager for the label.
                                if (info_app.labelRes != 0)
                                {
                                    newsItem.title = (String) resNew.getText(info_app.labelRes);
                                }
                                else
                                {
                                    newsItem.title = info_app.loadLabel(pm).toString();
                                }

                                newsItem.url = info_app.packageName;
                                // Version data comes from a second parse through the public
                                // getPackageArchiveInfo. When that returns null the version fields
                                // keep their defaults, but the item is still returned.
                                info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                                if (info != null)
                                {
                                    newsItem.imageUrl = info.versionName;
                                    newsItem.type = info.versionCode;
                                }
                                newsItem.publishTime = apkFile.length();
                            }
                            else
                            {
                                newsItem = null;
                            }
                        }
                        else
                        {
                            newsItem = null;
                        }
                    }
                    else
                    {
                        newsItem = null;
                    }
                }
                else
                {
                    newsItem = null;
                }
            }
            catch (Exception e)
            {
                newsItem = null;
                AppLog.error(TAG, "getApkInfo：" + e.toString());
            }
        }

        return newsItem;
    }

    /**
     * Runs a whole transfer synchronously on the calling thread, and may call itself again after
     * an interrupted attempt that received bytes. name keys the database record, the broadcasts
     * and both files. pkg is replaced by the package read from the finished APK when that is
     * non-empty. statisticsUrl only decides whether the finish is reported, and advPosition 100
     * suppresses opening the installer.
     */
    public static void download(Context context, String _url, String name, String pkg, String iconUrl, String statisticsUrl, int advPosition)
    {
        String fileNameTemp = name + ".temp";
        String fileNameApk = name + ".apk";
        String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/downloadApk";
        File fileTemp = null;
        RandomAccessFile oSavedFile = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        long sizeExt = 0L;
        long sizeStart = 0L;
        long sizeTotal = 0L;
        URL url = null;
        DownloadDb2 db = null;

        // The first broadcast and database state 0 go out before any network work, so listeners
        // see the request even if connecting fails.
        Intent intent = new Intent();
        intent.setAction("com.mivinex.wifiplus.download.A_D");
        intent.putExtra("APK", name);
        intent.putExtra("STATE", 0);
        context.sendBroadcast(intent);
        db = new DownloadDb2(context);
        db.updateState(name, 0);
        db.close();
        // mkdir creates only the last folder and its result is not checked. If it fails, opening
        // the temp file throws, and the catch block handles that as a storage problem.
        File file_path = new File(DOWNLOAD_PATH);
        if (!file_path.exists())
        {
            file_path.mkdir();
        }

        String filePathTemp = DOWNLOAD_PATH + "/" + fileNameTemp;
        String filePathApk = DOWNLOAD_PATH + "/" + fileNameApk;
        fileTemp = new File(filePathTemp);

        try
        {
            url = new URL(_url);
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 5000 ms; a connect or read that stalls longer throws into the
            // catch block below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            db = new DownloadDb2(context);
            JSONObject downLoadInfo = db.queryDownload(name);
            db.close();
            // A stored record means an earlier attempt fixed the total, so this attempt resumes.
            // Without one, any leftover temp or apk file of this name is deleted so the transfer
            // starts from zero.
            if (downLoadInfo != null)
            {
                sizeTotal = downLoadInfo.optLong("total");
            }
            else
            {
                if (fileTemp.exists())
                {
                    fileTemp.delete();
                }

                File file = new File(filePathApk);
                if (file.exists())
                {
                    file.delete();
                }
            }

            // Resume case: the existing temp length is the offset, e.g. a stored total of 1000000
            // and a 400000-byte temp file send bytes=400000-1000000. With no stored total, or a
            // stored total of 0, the server's Content-Length is taken, which is -1 when the server
            // sends none.
            if (sizeTotal > 0L)
            {
                if (fileTemp.exists())
                {
                    sizeExt = fileTemp.length();
                }

                conn.setRequestProperty("RANGE", "bytes=" + sizeExt + "-" + sizeTotal);
            }
            else
            {
                sizeTotal = conn.getContentLength();
                sizeExt = 0L;
            }
            // sizeStart remembers where this attempt began, so the catch block can tell whether
            // any bytes arrived.
            sizeStart = sizeExt;

            AppLog.info(TAG, "size : " + sizeExt + " - " + sizeTotal);
            db = new DownloadDb2(context);
            // The record is saved with state 0 and the total before the response is read, so a
            // retry or a later startDownload finds the total to resume against.
            db.saveDownload(name, _url, sizeTotal, 0, pkg);
            db.close();
            boolean isSuccess = true;
            // Any status of 400 or more pauses instead of retrying. getResponseCode also sends the
            // request, so the Range header set above is already fixed by now.
            if (conn.getResponseCode() >= 400)
            {
                pause(context, name, sizeExt, sizeTotal, "下载失败，连接超时");
                return;
            }

            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
            {
                // A server that ignores the range sends the whole file again
                sizeExt = 0L;
                sizeStart = 0L;
            }

            long time = System.currentTimeMillis();
            // Mode rwd writes file content through to storage on every write. Seeking to the
            // offset and truncating there drops any bytes beyond it; after a reply other than 206
            // the offset is 0, so the file is rewritten from the start.
            oSavedFile = new RandomAccessFile(fileTemp, "rwd");
            oSavedFile.seek(sizeExt);
            oSavedFile.setLength(sizeExt);
            db = new DownloadDb2(context);
            // State 1 marks bytes being written; startDownload treats state 1 plus an existing
            // temp file as a download already running.
            db.updateState(name, 1);
            db.close();
            is = conn.getInputStream();
            byte[] b = new byte[1024];
            int j = 0;
            while ((j = is.read(b)) != -1)
            {
                oSavedFile.write(b, 0, j);
                sizeExt += j;
                long time_cur = System.currentTimeMillis();
                // Progress is broadcast, and the pause flag checked, at most about once a second
                // rather than on every 1024-byte read, which limits database reads and broadcasts.
                if (time_cur - 1000L > time)
                {
                    time = time_cur;
                    // Percent for the log only, e.g. 512000 of 1024000 bytes gives 50.
                    int index = (int) (100L * sizeExt / sizeTotal);
                    AppLog.info(TAG, name + " : " + index);

                    intent = new Intent();
                    intent.setAction("com.mivinex.wifiplus.download.A_D");
                    intent.putExtra("APK", name);
                    intent.putExtra("STATE", 1);
                    intent.putExtra("SIZE", sizeExt);
                    intent.putExtra("TOTAL", sizeTotal);
                    context.sendBroadcast(intent);

                    if (sizeExt != sizeTotal)
                    {
                        // Stop when the download was paused meanwhile
                        db = new DownloadDb2(context);
                        downLoadInfo = db.queryDownload(name);
                        db.close();
                        if (downLoadInfo != null && downLoadInfo.optInt("state") == 2)
                        {
                            isSuccess = false;
                            break;
                        }
                    }
                }
            }

            if (isSuccess && sizeExt < sizeTotal)
            {
                // The connection ended early: the rest is asked for again below
                throw new EOFException(sizeExt + " of " + sizeTotal);
            }

            // isSuccess is still true only when the loop was not stopped by a pause. A pause found
            // in the loop goes to the else branch, which broadcasts state 2 without writing the
            // database, because the database already holds state 2.
            if (isSuccess)
            {
                // Statistics are reported only for downloads whose statisticsUrl contains the
                // APP_POINT_DOWN_ marker.
                if (null != statisticsUrl && statisticsUrl.contains("APP_POINT_DOWN_"))
                {
                    StatisticsReporter.reportEvent(context, "APP_POINT_SELF_DOWNLOAD_FINISH");
                    StatisticsReporter.reportAppAdv(pkg, OptType.OP_TYPE_DOWNLOAD, OptType.ADV_TYPE_ADWALL, advPosition);
                    StatisticsReporter.reportFlowWithValues(context, pkg, OptType.OP_TYPE_DOWNLOAD, OptType.ADV_TYPE_ADWALL);
                }
                File apkFile = new File(filePathApk);
                // The temp file becomes the .apk here, and every later step uses the .apk path.
                fileTemp.renameTo(apkFile);

                // The finished APK is parsed for its label and package. When that parse returns
                // null, pkg stays as passed in and no app name is saved.
                NewsItem apkInfo = parseApkInfo(context, apkFile, true);
                String appName = null;
                if (apkInfo != null)
                {
                    appName = apkInfo.title;
                    if (apkInfo.url != null && !apkInfo.url.equals(""))
                    {
                        pkg = apkInfo.url;
                    }
                }

                db = new DownloadDb2(context);
                // State 3, saved with the same name, url and total, marks completion.
                db.saveDownload(name, _url, sizeTotal, 3, pkg);
                db.close();

                if (pkg != null && !pkg.equals("") && appName != null && !appName.equals(""))
                {
                    db = new DownloadDb2(context);
                    db.saveAppName(pkg, appName);
                    db.close();
                }

                intent = new Intent();
                intent.setAction("com.mivinex.wifiplus.download.A_D");
                intent.putExtra("APK", name);
                intent.putExtra("STATE", 3);
                intent.putExtra("SIZE", sizeExt);
                intent.putExtra("TOTAL", sizeTotal);
                context.sendBroadcast(intent);
                // advPosition 100 finishes without opening anything. Any other value opens the
                // installer view for the file in a new task, since context need not be an
                // activity.
                if (advPosition !=  100) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            }
            else
            {
                intent = new Intent();
                intent.setAction("com.mivinex.wifiplus.download.A_D");
                intent.putExtra("APK", name);
                intent.putExtra("STATE", 2);
                intent.putExtra("SIZE", sizeExt);
                intent.putExtra("TOTAL", sizeTotal);
                context.sendBroadcast(intent);
            }
        }
        catch (Exception e)
        {
            String error = e.toString();
            AppLog.error(TAG, "download false : " + error);
            // An empty network type from CommonUtils is taken to mean no connection, and the
            // download is paused with a network message.
            String connectType = CommonUtils.getNetworkType(context);
            if (connectType.equals(""))
            {
                pause(context, name, sizeExt, sizeTotal, "下载暂停，请检查网络！");
            }
            else if (error != null && error.contains("open failed") || CommonUtils.getAvailableStorage() <= sizeTotal)
            {
                // This branch covers errors whose text contains "open failed", such as the temp
                // file not opening. Because && binds tighter than ||, free space at or below
                // sizeTotal also picks it, whatever the error text.
                pause(context, name, sizeExt, sizeTotal, "存储空间不足或SD卡不存在！");
            }
            else if (sizeExt > sizeStart)
            {
                // A retry runs only if this attempt moved past sizeStart. The recursive call finds
                // the saved record and resumes from the temp file's new length, so each nested
                // attempt must make progress to go deeper.
                AppLog.info(TAG, "下载中断，自动重连");
                download(context, _url, name, pkg, iconUrl, statisticsUrl, advPosition);
            }
            else
            {
                // Nothing came in this time: pause instead of trying again at once
                pause(context, name, sizeExt, sizeTotal, "下载失败，连接超时");
            }
        }
        finally
        {
            try
            {
                // Connection and streams are released whether the attempt finished, paused, threw
                // or returned early.
                conn.disconnect();
                oSavedFile.close();
                is.close();
            }
            catch (Exception e1)
            {
                AppLog.error(TAG, "关闭连接" + e1.toString());
            }
        }
    }

    /**
     * Marks the download paused (state 2), tells the download screens so and shows why.
     */
    private static void pause(Context context, String name, long size, long total, String message)
    {
        DownloadDb2 db = new DownloadDb2(context);
        db.updateState(name, 2);
        db.close();
        Intent intent = new Intent();
        intent.setAction("com.mivinex.wifiplus.download.A_D");
        intent.putExtra("APK", name);
        intent.putExtra("STATE", 2);
        intent.putExtra("SIZE", size);
        intent.putExtra("TOTAL", total);
        context.sendBroadcast(intent);
        ToastUtil.showToast(context, message);
    }

    /**
     * Filters a request and hands it to DownloadService. An empty url or name shows a toast, and
     * the same url within 1000 ms of the last accepted request is dropped. synchronized keeps the
     * two static fields consistent between concurrent callers.
     */
    public static synchronized void startDownload(Context context, String _url, String name, String pkg, String iconUrl, String aliStatisticsUrl,boolean isFromClick, int advPosition)
    {
        if (_url == null || _url.equals(""))
        {
            ToastUtil.showToast(context, "很抱歉，未获取下载地址");
        }
        else if (name == null || name.equals(""))
        {
            ToastUtil.showToast(context, "很抱歉，未获取文件名称");
        }
        else if(lastUrl !=null &&lastUrl.equals(_url)&& (System.currentTimeMillis() - lastRequestTime) < 1000){
            //重复点击
        }
        else
        {
            lastRequestTime = System.currentTimeMillis();
            lastUrl = _url;
            
            DownloadDb2 db = new DownloadDb2(context);
            JSONObject downLoadInfo = db.queryDownload(name);
            db.close();
            // A record in state 0 is already starting, so nothing more is done. State 1 with its
            // temp file present counts as running: a click leaves it alone, while a non-click call
            // switches it to paused, which the running loop sees at its next check. Other states,
            // no record, or state 1 without a temp file all start the service.
            if (downLoadInfo != null)
            {
                int state = downLoadInfo.optInt("state");
                if (state == 0)
                {
                    return;
                }

                if (state == 1)
                {
                    String filePathTemp = getTempPath(name);
                    if (filePathTemp != null && new File(filePathTemp).exists())
                    {
                        if (!isFromClick)
                        {
                            db = new DownloadDb2(context);
                            db.updateState(name, 2);
                            db.close();
                            AppLog.info(TAG, "setPause");
                        }
                        return;
                    }
                }
            }

            // The service receives every download argument under these extra keys.
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("URL", _url);
            intent.putExtra("NAME", name);
            intent.putExtra("PKG", pkg);
            intent.putExtra("ICON", iconUrl);
            intent.putExtra("STATS", aliStatisticsUrl);
            intent.putExtra("ADVPOSITION", advPosition);
            context.startService(intent);
        }
    }

    /**
     * Opens the installer view for the finished file and returns false only if startActivity
     * throws; it does not check that the file exists.
     */
    public static boolean installApk(Context context, String name)
    {
        boolean isSuccess = true;

        try
        {
            String apkPath = getApkPath(name);
            File file = new File(apkPath);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            isSuccess = false;
            AppLog.info(TAG, "installApk e:" + e.toString());
        }

        return isSuccess;
    }

    public static String getTempPath(String name)
    {
        String fileNameTemp = name + ".temp";
        String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/downloadApk";
        return DOWNLOAD_PATH + "/" + fileNameTemp;
    }

    /**
     * getPackageInfo throws for an unknown package; that is caught, so false means the package is
     * not installed or the lookup failed.
     */
    public static boolean isInstalled(Context context, String pkgName)
    {
        boolean isInstalled = false;

        try
        {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (pkg != null)
            {
                isInstalled = true;
            }
        }
        catch (Exception e)
        {
            AppLog.error(TAG, "checkInstall e:" + e.toString());
        }

        return isInstalled;
    }

    /**
     * Checks the finished path; together with isTempDownloaded it lets callers tell a finished
     * file from a partial one.
     */
    public static boolean isApkDownloaded(Context context, String name)
    {
        String apkPath = getApkPath(name);
        return new File(apkPath).exists();
    }

    public static boolean isTempDownloaded(Context context, String name)
    {
        String apkPath = getTempPath(name);
        return new File(apkPath).exists();
    }

    /**
     * Removes only the .apk file and ignores the delete result; the temp file and the database
     * record stay.
     */
    public static void deleteApk(Context context, String name)
    {
        String apkPath = getApkPath(name);
        new File(apkPath).delete();
    }

    /**
     * Does nothing when the package has no launch intent, e.g. when it is not installed.
     */
    public static void launchApp(Context context, String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null)
        {
            context.startActivity(intent);
        }
    }
}
