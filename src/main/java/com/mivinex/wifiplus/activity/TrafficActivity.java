/*
 * Shows which installed apps have moved network data, lets the user close them all in one go, and
 * hides apps closed in the last five minutes, even across visits. onCreate fills the views, builds
 * a main-thread Handler and then calls loadCloseInfo. That method's worker thread lists the
 * installed apps, reads saved close records from appcloseinfo.txt and sends message 0. The handler
 * then keeps apps with nonzero UID traffic in runningApps, the list the adapter shows. The
 * close-all button starts a chain of message 1 steps, each collapsing and removing the top row.
 * The static closedApps list is shared with the adapter, refilled from the file on load and
 * written back in onStop.
 */
package com.mivinex.wifiplus.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyFragmentActivity;
import com.mivinex.wifiplus.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.InstalledAppLister;
import unnamed.InstalledAppInfo;
import unnamed.TrafficFormatter;
import unnamed.StatisticsReporter;
import unnamed.StatusBarTinter;
import unnamed.TrafficAdapter;

/**
 * Implementing EmptyListListener lets the adapter call onListEmpty to switch to the same empty
 * state that the removal chain shows when it ends.
 */
public class TrafficActivity extends MyFragmentActivity implements TrafficAdapter.EmptyListListener {

    private ListView trafficList;

    private TrafficAdapter adapter;

    private Handler handler;

    private TextView closeAllText;
    private TextView totalSumText;
    private TextView totalNumText;

    private RelativeLayout noTrafficLayout;
    private RelativeLayout loadLayout;

    private View loadView;

    private ImageView backButton;

    /**
     * Static, so its contents outlive this activity instance; loadCloseInfo replaces them on each
     * visit and onStop persists them.
     */
    public static List<InstalledAppInfo> closedApps = new ArrayList<InstalledAppInfo>();

    /**
     * Holds every non-recently-closed app from the last load, including apps with zero traffic
     * that runningApps leaves out.
     */
    private List<InstalledAppInfo> allApps = new ArrayList<InstalledAppInfo>();
    /**
     * This exact instance is handed to the adapter, so it must only be changed in place (clear,
     * addAll, remove) and never reassigned, or the adapter would keep showing the old list.
     */
    private List<InstalledAppInfo> runningApps = new ArrayList<InstalledAppInfo>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic);
        StatusBarTinter statusBarTinter = new StatusBarTinter(this);
        statusBarTinter.setTintEnabled(true);
        statusBarTinter.setTintColorResource(R.color.bg_main_color);
        // Order matters: initViews must create the text views before showTotalTraffic writes to
        // them, and initHandler must set handler before loadCloseInfo's worker thread posts to it.
        initViews();
        initHandler();
        showTotalTraffic();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending 2000 ms runnable from closeAllApps and any queued message 0 or 1, so
        // none of them touches views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showTotalTraffic(){
        // Sums received and sent bytes for the whole device as TrafficStats counts them since
        // boot, not just for the listed apps.
        long totalTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        totalSumText.setText(getResources().getString(R.string.string_fragment_traffic_recent_usage_traffic) + " ");
        totalNumText.setText(TrafficFormatter.format(totalTraffic));
        // Starts the background load; the list and the close-all button stay hidden until message
        // 0 arrives.
        loadCloseInfo(this);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);

        trafficList = (ListView) findViewById(R.id.lv_traffic);

        // Passing this as the third argument registers the activity as the adapter's empty-list
        // listener.
        adapter = new TrafficAdapter(TrafficActivity.this, runningApps, this);
        trafficList.setAdapter(adapter);

        closeAllText = (TextView) findViewById(R.id.tv_traffic_close);
        // Hidden until message 0 shows it, so close-all cannot start before runningApps is filled.
        closeAllText.setVisibility(View.GONE);
        closeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsReporter.reportEvent(getApplicationContext(), "TRAFFIC_CLOSE_ALL_CLICK");
                closeAllApps();
            }
        });

        loadLayout = (RelativeLayout) findViewById(R.id.rlyt_load);

        loadView = findViewById(R.id.v_load);

        backButton = (ImageView) findViewById(R.id.traffic_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        totalSumText = (TextView) findViewById(R.id.traffic_sum);
        totalNumText = (TextView) findViewById(R.id.traffic_sum_num);
        // showTotalTraffic computes the same total right after and rewrites both texts, adding a
        // trailing space to the label.
        long totalTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        totalSumText.setText(getResources().getString(R.string.string_fragment_traffic_recent_usage_traffic));
        totalNumText.setText(TrafficFormatter.format(totalTraffic));

        noTrafficLayout = (RelativeLayout) findViewById(R.id.layout_no_traffic);
        noTrafficLayout.setVisibility(View.GONE);
    }

    private void initHandler() {
        // Created on the main thread without a looper argument, so it binds to the main looper and
        // handleMessage may touch views. Message 0 means the app list is loaded, and message 1
        // runs one removal step.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        closeAllText.setVisibility(View.VISIBLE);
                        trafficList.setVisibility(View.VISIBLE);
                        loadLayout.setVisibility(View.GONE);
                        loadView.clearAnimation();

                        // loadCloseInfo always puts a List<InstalledAppInfo> here.
                        List<InstalledAppInfo> loadedApps = (List<InstalledAppInfo>) msg.obj;
                        // Rebuilds runningApps from the loaded apps; the checks below read its
                        // size, so this must run first.
                        filterRunningApps(loadedApps);

                        // Zero apps with traffic replaces the list with the empty-state layout and
                        // hides close-all again.
                        if (runningApps.size() == 0) {
                            closeAllText.setVisibility(View.GONE);
                            noTrafficLayout.setVisibility(View.VISIBLE);
                        }
                        allApps.clear();
                        allApps.addAll(loadedApps);
                        // Only now does the adapter redraw, so it sees the runningApps that
                        // filterRunningApps just filled.
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    case 1: {
                        removeFirstItemAnimated();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Shows the dialog for a fixed 2000 ms, then starts the one-row-at-a-time removal chain with
     * message 1. The button stays disabled, so one chain runs; it is hidden when the list is empty.
     */
    private void closeAllApps() {
        closeAllText.setEnabled(false);
        // The dialog only covers the fixed delay below; nothing is closed while it shows.
        progressDialog.setMessage("正在尝试关闭联网应用");
        progressDialog.show();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();
                // Sends the first message 1; each later step is sent from onAnimationEnd, so rows
                // are removed one at a time.
                handler.sendEmptyMessage(1);
            }
        }, 2000);
    }

    private void filterRunningApps(List<InstalledAppInfo> apps) {
        // Cleared first, so a second load never duplicates entries.
        runningApps.clear();
        for (int i = 0; i < apps.size(); i++) {
            InstalledAppInfo app = apps.get(i);
            int uid = app.getApplicationInfo().uid;
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            // Example: an app whose UID received 2048 bytes and sent 512 gets traffic 2560 and is
            // kept. Apps that share a UID all get that UID's total.
            long totalTraffic = rx + tx;

            // A total of 0 or below drops the app, including when per-UID stats are unsupported
            // and both calls return -1.
            if (totalTraffic > 0) {
                app.setTraffic(totalTraffic);
                runningApps.add(app);
            }
        }
    }

    private void removeFirstItemAnimated() {
        // The row being collapsed is child 0 of the ListView, while the item removed on animation
        // end is runningApps index 0. It needs at least one visible row, or firstChild is null.
        final View firstChild = trafficList.getChildAt(0);
        Animation.AnimationListener removeListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal happens only after the 300 ms collapse has finished, so the row never
                // disappears before it shrinks.
                adapter.recordUsage(runningApps.get(0));
                runningApps.remove(0);
                adapter.notifyDataSetChanged();
                // Continues the chain while rows remain; the last step shows the empty layout
                // instead of posting again.
                if (runningApps.size() > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    noTrafficLayout.setVisibility(View.VISIBLE);
                    closeAllText.setVisibility(View.GONE);
                }
            }
        };
        // Measured height is captured once, before the animation changes the layout params.
        final int initalHeight = firstChild.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the row is set to GONE rather than height 0.
                if (interpolatedTime == 1) {
                    firstChild.setVisibility(View.GONE);
                } else {
                    // Height shrinks linearly with time. Example: 120 px at interpolatedTime 0.25
                    // gives 120 - 30 = 90 px.
                    firstChild.getLayoutParams().height = initalHeight
                            - (int) (initalHeight * interpolatedTime);
                    firstChild.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework this animation changes the view's bounds, not
                // just how it is drawn.
                return true;
            }
        };

        anim.setAnimationListener(removeListener);
        anim.setDuration(300);
        firstChild.startAnimation(anim);
    }

    private void loadCloseInfo(final Context ctx) {
        new Thread() {
            @Override
            public void run() {
                InputStream in = null;
                BufferedReader reader = null;
                // Listing installed apps is done on this worker thread, off the main thread.
                List<InstalledAppInfo> allApps = InstalledAppLister.listInstalledApps(ctx);
                try {
                    in = openFileInput("appcloseinfo.txt");
                    reader = new BufferedReader(new InputStreamReader(in));
                    // The file is expected to hold one line of JSON, an object with a "list" array
                    // of {packageName, clickTime}. An empty file, malformed JSON or a missing
                    // "list" throws and lands in the general catch below.
                    String content = reader.readLine();
                    JSONArray list = new JSONObject(content).optJSONArray("list");
                    final List<InstalledAppInfo> loaded = new ArrayList<InstalledAppInfo>();
                    // Each entry becomes a bare InstalledAppInfo that carries only the package
                    // name and click time.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject entry = (JSONObject) list.get(i);
                        InstalledAppInfo info = new InstalledAppInfo();

                        ApplicationInfo appInfo = new ApplicationInfo();
                        appInfo.packageName = entry.optString("packageName");
                        info.setClickTime(entry.optLong("clickTime"));
                        info.setApplicationInfo(appInfo);
                        loaded.add(info);
                    }
                    // onStop and the adapter use closedApps on the main thread, so it is refilled there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closedApps.clear();
                            closedApps.addAll(loaded);
                        }
                    });

                    Message msg = new Message();
                    msg.what = 0;
                    // The refill of closedApps was posted to the same main looper just before this
                    // message, so it runs first and both stay in order.
                    msg.obj = excludeRecent(allApps, loaded);
                    handler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    Message msg = new Message();
                    // With no file yet, recent apps are matched against whatever closedApps holds
                    // in memory, which is empty on a first run.
                    msg.obj = excludeRecent(allApps, closedApps);
                    msg.what = 0;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure falls back the same way, so message 0 is still sent and
                    // the loading view is always replaced.
                    Message msg = new Message();
                    msg.obj = excludeRecent(allApps, closedApps);
                    msg.what = 0;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
                    // The stream and reader are only closed when the file was opened; in is closed
                    // before reader.
                    if (in != null) {
                        try {
                            in.close();
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Returns a new list of the apps in apps, keeping their order, minus every app whose package
     * name matches a recent entry clicked less than 5 * 60 * 1000 = 300000 ms ago.
     */
    private List<InstalledAppInfo> excludeRecent(List<InstalledAppInfo> apps, List<InstalledAppInfo> recent) {
        List<InstalledAppInfo> filteredApps = new ArrayList<InstalledAppInfo>();
        for (int i = 0; i < apps.size(); i++) {
            InstalledAppInfo app = apps.get(i);
            boolean recentClosed = false;
            for (int j = 0; j < recent.size(); j++) {
                InstalledAppInfo recentApp = recent.get(j);
                if (app.getApplicationInfo().packageName.equals(recentApp.getApplicationInfo().packageName)
                        && System.currentTimeMillis() - recentApp.getClickTime() < 5 * 60 * 1000) {
                    recentClosed = true;
                }
            }
            if (!recentClosed) {
                filteredApps.add(app);
            }
        }
        return filteredApps;
    }

    @Override
    protected void onStop() {
        // Saves the shared closedApps on every stop, so records outlive the process for the next
        // loadCloseInfo.
        saveCloseInfo(closedApps);
        super.onStop();
    }

    private void saveCloseInfo(List<InstalledAppInfo> infos) {
        // Writes the same {"list":[{packageName, clickTime}]} shape that loadCloseInfo parses.
        JSONObject root = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            for (int i = 0; i < infos.size(); i++) {
                JSONObject entry = new JSONObject();
                entry.put("packageName", infos.get(i).getApplicationInfo().packageName);
                entry.put("clickTime", infos.get(i).getClickTime());
                list.put(entry);
            }
            root.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JSONObject.toString produces no line breaks, which matches loadCloseInfo reading only
        // the first line.
        String content = root.toString();
        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE replaces the file's previous contents.
            FileOutputStream out = openFileOutput("appcloseinfo.txt", Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onListEmpty() {
        // Same end state as the last step of the removal chain.
        noTrafficLayout.setVisibility(View.VISIBLE);
        closeAllText.setVisibility(View.GONE);
    }

}
