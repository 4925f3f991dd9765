/*
 * Shows a download centre with two lists, in-progress and finished APK downloads, kept in sync
 * with the download database and with progress broadcasts. initViews binds the views and calls
 * loadDownloads, which reads every row from DownloadDb2 and builds startList and finishList on a
 * background thread. The thread then sends message 0 through handler, and handleMessage renders
 * both lists, hides the loading overlay, sets loaded and registers DownloadReceiver. The receiver
 * updates the matching in-progress row from each broadcast and, on state 3, moves that task to the
 * top of the finished list. Each list's index i matches child i of its LinearLayout, and the
 * resume refresh, the clean button and the receiver all rely on that match and on loaded being
 * true.
 */
package com.mivinex.wifiplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApkDownloader2;
import unnamed.CommonUtils;
import unnamed.DownloadDb2;
import unnamed.DownloadTask;
import unnamed.NewsItem;
import unnamed.ToastUtil;

/**
 * 下载中心
 */
public class DownloadActivity extends MyActivity {

    private Button btnBack;

    private TextView tvStart;
    private LinearLayout llytListStart;
    private TextView tvFinish;
    private TextView tvClean;
    private LinearLayout llytListFinish;

    private RelativeLayout rlytLoad;
    private View vLoad;
    private TextView tvLoad;

    /**
     * Tasks whose state is not 3. Each is inserted at index 0, so they appear in the reverse of
     * database order, and entry i is drawn as child i of llytListStart.
     */
    private List<DownloadTask> startList;
    /**
     * Finished tasks (state 3), newest time first, with entry i drawn as child i of
     * llytListFinish.
     */
    private List<DownloadTask> finishList;

    /**
     * Created and registered only once, in handleMessage after the first load, and unregistered in
     * onDestroy.
     */
    private DownloadReceiver receiver;
    /**
     * Becomes true only after handleMessage has built and drawn both lists. Until then the lists
     * may be null or still being filled by the loader thread, so every reader checks this first.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_download);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新下安装按钮状态
        if (loaded) {
            int count = finishList.size();
            for (int i = 0; i < count; i++) {
                if (i < llytListFinish.getChildCount()) {
                    View itemView = llytListFinish.getChildAt(i);
                    DownloadTask task = finishList.get(i);
                    if (ApkDownloader2.isInstalled(context, task.pkg)) {
                        Button btnInstall = (Button) itemView.findViewById(R.id.btn_install);
                        btnInstall.setVisibility(View.GONE);
                        btnInstall.setEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when
        // registerReceiver failed, so that exception is caught here.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears each icon's drawable callback so the icons no longer point at the item views that
        // used them as backgrounds.
        try {
            if (startList != null) {
                for (DownloadTask task : startList) {
                    if (task != null && task.icon != null) {
                        task.icon.setCallback(null);
                    }
                }
            }
            if (finishList != null) {
                for (DownloadTask task : finishList) {
                    if (task != null && task.icon != null) {
                        task.icon.setCallback(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvStart = (TextView) findViewById(R.id.tv_start);
        llytListStart = (LinearLayout) findViewById(R.id.llyt_list_start);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        tvClean = (TextView) findViewById(R.id.tv_clean);
        tvClean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //清理所有完成项
                if (loaded) {
                    // For each finished task, deletes its database row and its APK file if one
                    // exists. A failure is caught per task, so later tasks are still processed,
                    // and the list and views are cleared whatever happened.
                    for (DownloadTask task : finishList) {
                        try {
                            DownloadDb2 db = new DownloadDb2(context);
                            db.deleteTask(task.apk);
                            db.close();
                            if (ApkDownloader2.isApkDownloaded(context, task.apk)) {
                                ApkDownloader2.deleteApk(context, task.apk);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    finishList.clear();
                    llytListFinish.removeAllViews();
                    tvFinish.setText("已下载（0）");
                    ToastUtil.showToast(context, "清理完毕");
                }
            }
        });
        // Must be bound before handleMessage renders the finished rows into it.
        llytListFinish = (LinearLayout) findViewById(R.id.llyt_list_finish);
        rlytLoad = (RelativeLayout) findViewById(R.id.rlyt_load);
        // The overlay stays visible until handleMessage hides it. With an empty database it stays
        // up, showing the empty-state text.
        rlytLoad.setVisibility(View.VISIBLE);
        vLoad = findViewById(R.id.v_load);
        tvLoad = (TextView) findViewById(R.id.tv_load);
        // Runs last because loadDownloads writes to tvLoad and vLoad when the database is empty.
        loadDownloads();
    }

    @Override
    protected void handleMessage(Message msg) {
        // what 0 is sent only by the loader thread in loadDownloads, once both lists are complete.
        switch (msg.what) {
            case 0:
                refreshStartList();
                tvStart.setText("进行中（" + startList.size() + "）");
                refreshFinishList();
                tvFinish.setText("已下载（" + finishList.size() + "）");
                vLoad.clearAnimation();
                rlytLoad.setVisibility(View.GONE);
                loaded = true;
                //注册Receiver
                if (receiver == null) {
                    receiver = new DownloadReceiver();
                    try {
                        registerReceiver(receiver, new IntentFilter("com.mivinex.wifiplus.download.A_D"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载所有下载项
     */
    private void loadDownloads() {
        // queryAll returns one JSON object per download, read below through the keys apk, url,
        // total, state, time and pkg.
        DownloadDb2 db = new DownloadDb2(context);
        final JSONArray array = db.queryAll();
        db.close();
        // With no rows, loaded stays false and no receiver is registered, so the screen only shows
        // the empty message.
        if (array == null || array.length() == 0) {
            tvLoad.setText("还没有任何下载");
            vLoad.setVisibility(View.GONE);
            return;
        }

        // Spins the loading view one full turn per second around its centre, repeating until
        // handleMessage calls clearAnimation.
        RotateAnimation ra = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setInterpolator(new LinearInterpolator());
        vLoad.startAnimation(ra);
        // Database and file reads happen off the UI thread. The list fields are replaced here and
        // only read by UI code after message 0 arrives.
        new Thread() {

            @Override
            public void run() {
                startList = new ArrayList<DownloadTask>();
                finishList = new ArrayList<DownloadTask>();
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    try {
                        JSONObject row = array.getJSONObject(i);
                        if (row == null) {
                            continue;
                        }
                        DownloadTask task = new DownloadTask();
                        // A missing key throws JSONException, and the catch below skips the whole
                        // row.
                        task.apk = row.getString("apk");
                        task.url = row.getString("url");
                        task.totalSize = row.getLong("total");
                        task.state = row.getInt("state");
                        task.time = row.getLong("time");
                        task.pkg = row.getString("pkg");
                        // As used in this class, state 0 means connecting, 1 downloading, 2 paused
                        // and 3 finished.
                        if (task.state != 3) {//进行中
                            if (task.state == 0) {//连接，但是连接超过12s没有反应，则强制暂停
                                // For example, a row whose time is 20,000 ms in the past exceeds
                                // 12,000, so it is saved as state 2 and shown as paused.
                                if ((System.currentTimeMillis() - task.time) > 12 * 1000) {
                                    DownloadDb2 db = new DownloadDb2(context);
                                    db.updateState(task.apk, 2);
                                    db.close();
                                    task.state = 2;
                                }
                            }
                            // Progress comes from the temp file's length on disk and stays at its
                            // default when there is no temp file.
                            String tempPath = ApkDownloader2.getTempPath(task.apk);
                            if (tempPath != null) {
                                File download = new File(tempPath);
                                if (download.exists()) {
                                    task.downloadedSize = download.length();
                                }
                            }
                            startList.add(0, task);
                        } else {//完成
                            // Title and icon come from parsing the APK file. If the file is
                            // missing or cannot be parsed, they keep their defaults.
                            String apkPath = ApkDownloader2.getApkPath(task.apk);
                            if (apkPath != null) {
                                File apk = new File(apkPath);
                                if (apk.exists()) {
                                    NewsItem info = ApkDownloader2.parseApkInfo(context, apk, true);
                                    if (info != null) {
                                        if (info.title != null && !info.title.equals("")) {
                                            task.title = info.title;
                                        }
                                        if (info.image != null) {
                                            task.icon = new BitmapDrawable(info.image);
                                        }
                                    }
                                }
                            }
                            //排序,按时间降序排列
                            int size = finishList.size();
                            if (size == 0) {
                                finishList.add(task);
                            } else {
                                for (int j = 0; j < size; j++) {
                                    if (task.time > finishList.get(j).time) {
                                        finishList.add(j, task);
                                        break;
                                    } else {
                                        if (j == (size - 1)) {//最后一个了
                                            finishList.add(task);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sent once after the loop, even if some rows were skipped.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * 列表即装填
     */
    private void refreshStartList() {
        // Rows are added in list order, so child index equals startList index for the receiver's
        // lookup.
        LayoutInflater inflater = getLayoutInflater();
        int size = startList.size();
        for (int i = 0; i < size; i++) {
            final DownloadTask task = startList.get(i);
            View itemView = inflater.inflate(R.layout.item_download_start, null);
            TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
            if (task.title != null && !task.title.equals("")) {
                tvName.setText(task.title);
            } else {
                tvName.setText(task.apk);
            }
            TextView tvState = (TextView) itemView.findViewById(R.id.tv_state);
            Button btnState = (Button) itemView.findViewById(R.id.btn_state);
            // The same startDownload call runs whatever the button label says. What it does for a
            // running or paused task depends on ApkDownloader2.
            btnState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ApkDownloader2.startDownload(context, task.url, task.apk, "", "", "", false, 11);
                }
            });
            // Any other state leaves the layout's default texts.
            switch (task.state) {
                //连接中
                case 0:
                    tvState.setText("连接中");
                    btnState.setText("连接中");
                    break;
                //下载中
                case 1:
                    tvState.setText("下载中");
                    btnState.setText("暂停");
                    break;
                //已暂停
                case 2:
                    tvState.setText("已暂停");
                    btnState.setText("继续");
                    break;
            }
            TextView tvPercent = (TextView) itemView.findViewById(R.id.tv_percent);
            ProgressBar pbPercent = (ProgressBar) itemView.findViewById(R.id.pb_percent);
            TextView tvSize = (TextView) itemView.findViewById(R.id.tv_size);
            //计算百分比
            if (task.totalSize == 0) {
                tvPercent.setText("0%");
                pbPercent.setProgress(0);
            } else if (task.downloadedSize >= task.totalSize) {
                tvPercent.setText(99 + "%");
                pbPercent.setProgress(99);
            } else {
                // Multiplying before dividing keeps integer precision in long arithmetic. For
                // example, 5,242,880 of 20,971,520 bytes gives 25% and "5.00M/20.00M".
                int percent = (int) ((task.downloadedSize * 100) / task.totalSize);
                tvPercent.setText(percent + "%");
                pbPercent.setProgress(percent);
                double downloadedMb = task.downloadedSize / 1024.0D / 1024.0D;
                double totalMb = task.totalSize / 1024.0D / 1024.0D;
                tvSize.setText(String.format("%.2f", downloadedMb) + "M/"
                        + String.format("%.2f", totalMb) + "M");
            }
            llytListStart.addView(itemView);
        }
    }

    /**
     * 列表即装填
     */
    private void refreshFinishList() {
        // Rows are appended in order, so child i matches finishList entry i.
        int size = finishList.size();
        for (int i = 0; i < size; i++) {
            DownloadTask task = finishList.get(i);
            addFinishItem(task, false);
        }
    }

    /**
     * 添加一个完成项
     */
    private void addFinishItem(final DownloadTask task, boolean atTop) {
        // atTop inserts the row at child 0. The receiver uses this right after finishList.add(0,
        // ...), so both stay aligned.
        LayoutInflater inflater = getLayoutInflater();
        View itemView = inflater.inflate(R.layout.item_download_finish, null);
        if (task.icon != null) {
            View icon = itemView.findViewById(R.id.v_icon);
            icon.setBackgroundDrawable(task.icon);
        }
        TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvName.setText(task.title);
        TextView tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvTime.setText(CommonUtils.formatRelativeTime(task.time));
        final Button btnInstall = (Button) itemView.findViewById(R.id.btn_install);
        btnInstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks at click time that the APK file still exists, because the clean button or
                // other code may have removed it.
                if (ApkDownloader2.isApkDownloaded(context, task.apk)) {
                    ApkDownloader2.installApk(context, task.apk);
                } else {
                    ToastUtil.showToast(context, "安装包已被删除");
                }
            }
        });
        Button btnOpen = (Button) itemView.findViewById(R.id.btn_open);
        btnOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the app is installed, it is launched. Otherwise it is reinstalled from the
                // APK, if that still exists, and the install button is shown again. Otherwise a
                // message is shown.
                if (ApkDownloader2.isInstalled(context, task.pkg)) {
                    ApkDownloader2.launchApp(context, task.pkg);
                } else {
                    if (ApkDownloader2.isApkDownloaded(context, task.apk)) {
                        ApkDownloader2.installApk(context, task.apk);
                        btnInstall.setVisibility(View.VISIBLE);
                        btnInstall.setEnabled(true);
                    } else {
                        ToastUtil.showToast(context, "此应用已被卸载");
                    }
                }
            }

        });
        //判断下是否已经安装
        if (ApkDownloader2.isInstalled(context, task.pkg)) {
            btnInstall.setVisibility(View.GONE);
            btnInstall.setEnabled(false);
        }
        if (atTop) {
            llytListFinish.addView(itemView, 0);
        } else {
            llytListFinish.addView(itemView);
        }
    }

    /**
     * 更新状态的广播
     */
    class DownloadReceiver extends BroadcastReceiver {

        /**
         * Private, so instances are only created inside this activity, in handleMessage.
         */
        private DownloadReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the lists are built are dropped, not queued.
            if (!loaded) {//还没有加载好
                return;
            }
            String action = intent.getAction();
            if (action != null && action.equals("com.mivinex.wifiplus.download.A_D")) {
                // APK is matched against task.apk. STATE, SIZE and TOTAL default to 0 when absent.
                String apk = intent.getStringExtra("APK");
                if (apk == null || apk.equals("")) {
                    return;
                }
                int state = intent.getIntExtra("STATE", 0);
                long size = intent.getLongExtra("SIZE", 0);
                long total = intent.getLongExtra("TOTAL", 0);
                try {
                    // Finds the first in-progress task with this apk and uses its index as the
                    // child index in llytListStart. A broadcast for an apk not in the list is
                    // ignored.
                    int index = -1;
                    int taskCount = startList.size();
                    for (int i = 0; i < taskCount; i++) {
                        if (startList.get(i).apk.equals(apk)) {
                            index = i;
                            break;
                        }
                    }
                    if (index < 0 || index >= llytListStart.getChildCount()) {
                        return;
                    }
                    View itemView = llytListStart.getChildAt(index);
                    TextView tvPercent = (TextView) itemView.findViewById(R.id.tv_percent);
                    ProgressBar pbPercent = (ProgressBar) itemView.findViewById(R.id.pb_percent);
                    TextView tvState = (TextView) itemView.findViewById(R.id.tv_state);
                    TextView tvSize = (TextView) itemView.findViewById(R.id.tv_size);
                    Button btnState = (Button) itemView.findViewById(R.id.btn_state);
                    switch (state) {
                        //连接中
                        case 0:
                            tvState.setText("连接中");
                            btnState.setText("连接中");
                            break;
                        //下载中
                        case 1:
                            tvState.setText("下载中");
                            // A TOTAL of 0 makes this long division throw ArithmeticException,
                            // which the catch below absorbs, leaving the row unchanged. For
                            // example, SIZE 1,048,576 with TOTAL 4,194,304 shows 25% and
                            // "1.00M/4.00M".
                            int percent = (int) ((size * 100) / total);
                            tvPercent.setText(percent + "%");
                            pbPercent.setProgress(percent);
                            tvSize.setText(String.format("%.2f", (size / 1024.0D / 1024.0D)) + "M/"
                                    + String.format("%.2f", (total / 1024.0D / 1024.0D)) + "M");
                            btnState.setText("暂停");
                            break;
                        //已暂停
                        case 2:
                            tvState.setText("已暂停");
                            btnState.setText("继续");
                            break;
                        //已完成
                        case 3:
                            // The task moves to the top of finishList with time set to now, so it
                            // counts as newest. It is removed from startList and from the view at
                            // the same index to keep both aligned.
                            DownloadTask task = startList.get(index);
                            finishList.add(0, task);
                            finishList.get(0).time = System.currentTimeMillis();
                            startList.remove(index);
                            llytListStart.removeViewAt(index);//重构进行中列表
                            tvStart.setText("进行中（" + startList.size() + "）");
                            task = finishList.get(0);
                            // Re-reads the APK for title, package name (taken from info.url) and
                            // icon, because in-progress tasks do not carry them.
                            String apkPath = ApkDownloader2.getApkPath(task.apk);
                            if (apkPath != null) {
                                File apkFile = new File(apkPath);
                                if (apkFile.exists()) {
                                    NewsItem info = ApkDownloader2.parseApkInfo(DownloadActivity.this.context, apkFile, true);
                                    if (info != null) {
                                        if (info.title != null && !info.title.equals("")) {
                                            task.title = info.title;
                                        }
                                        if (info.url != null && !info.url.equals("")) {
                                            task.pkg = info.url;
                                        }
                                        if (info.image != null) {
                                            task.icon = new BitmapDrawable(info.image);
                                        }
                                    }
                                }
                            }
                            tvFinish.setText("已下载（" + finishList.size() + "）");
                            // Inserted at the top to match its new position 0 in finishList.
                            addFinishItem(task, true);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
