/*
 * Shows the installed apps that have used network data, with a device-wide byte total and a button
 * that removes every listed row in turn. onCreateView starts two worker threads that both list
 * installed apps and report back through handler as message 0. One thread sends the full list with
 * arg1 set to 1. The other first reloads TrafficActivity.closedApps from appcloseinfo.txt and
 * sends a list without apps closed in the last five minutes. The main-thread handler keeps only
 * apps with traffic in trafficApps, which backs the adapter, and onStop writes closedApps back to
 * the same file.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.TrafficActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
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

/**
 * Implements EmptyListListener so the adapter can call onListEmpty and switch to the no-traffic
 * layout itself.
 */
public class TrafficFragment extends Fragment implements TrafficAdapter.EmptyListListener {

    private ListView trafficList;
    private final int listMode = 0;
    private TextView closeAllView;
    private RelativeLayout loadLayout;
    private View loadView;
    /**
     * Holds the last list delivered in message 0, including apps that collectTrafficApps dropped
     * for having no traffic.
     */
    private List<InstalledAppInfo> displayedApps = new ArrayList<>();
    /**
     * The adapter keeps this exact list object, so collectTrafficApps and removeFirstItemAnimated
     * change it in place instead of assigning a new list.
     */
    private List<InstalledAppInfo> trafficApps = new ArrayList<>();
    private TrafficAdapter adapter;
    private TextView trafficSumView;
    private TextView trafficSumNumView;
    private RelativeLayout noTrafficLayout;
    private ImageView backButton;
    private ProgressDialog progressDialog;

    //返回已排除最近点击流量消耗应用的应用列表。
    private List<InstalledAppInfo> excludeRecent(List<InstalledAppInfo> source, List<InstalledAppInfo> recent) {
        List<InstalledAppInfo> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            InstalledAppInfo app = source.get(i);
            boolean keep = true;
            for (int j = 0; j < recent.size(); j++) {
                InstalledAppInfo recentApp = recent.get(j);
                if (app.getApplicationInfo().packageName.equals(recentApp.getApplicationInfo().packageName)) {
                    //如果5分钟以内有手动关闭过这个流量消耗应用的记录，则不展示
                    if (System.currentTimeMillis() - recentApp.getClickTime() < 300000) {
                        keep = false;
                    }
                }
            }
            if (keep) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * Created in initHandler on the main thread, so every message from the worker threads is
     * handled on the UI thread; it must be set before either loader thread starts.
     */
    private Handler handler;

    private void loadCloseInfo(final Context context) {
        new Thread() {
            @Override
            public void run() {
                // The app list is built on this worker thread before the file is read, so it is
                // ready for every branch below.
                final List<InstalledAppInfo> source = InstalledAppLister.listInstalledApps(context);
                InputStream in = null;
                BufferedReader reader = null;
                try {
                    in = getContext().openFileInput("appcloseinfo.txt");
                    reader = new BufferedReader(new InputStreamReader(in));
                    // Only the first line is parsed; saveCloseInfo writes JSONObject.toString(),
                    // which contains no line breaks, so the whole record fits on that line.
                    String content = reader.readLine();
                    JSONObject jObj = new JSONObject(content);
                    JSONArray jArr = jObj.optJSONArray("list");

                    // Cleared before refilling so entries from an earlier load are not duplicated.
                    TrafficActivity.closedApps.clear();
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jArr.get(i);
                        InstalledAppInfo info = new InstalledAppInfo();

                        // Each rebuilt entry has only packageName and clickTime, which are the
                        // only fields excludeRecent compares and saveCloseInfo writes back.
                        ApplicationInfo applicationInfo = new ApplicationInfo();
                        applicationInfo.packageName = jsonObject.optString("packageName");
                        info.setClickTime(jsonObject.optLong("clickTime"));
                        info.setApplicationInfo(applicationInfo);
                        TrafficActivity.closedApps.add(info);
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    // This filtered list also arrives as message 0. If it comes after the
                    // unfiltered list from startLoadingApps, it replaces that list, so apps closed
                    // within the last five minutes disappear; if before, that list is dropped.
                    msg.obj = excludeRecent(source, TrafficActivity.closedApps);
                    handler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    // When the file does not exist yet, the apps are still sent, filtered by
                    // whatever closedApps already holds.
                    Message msg = new Message();
                    msg.obj = excludeRecent(source, TrafficActivity.closedApps);
                    msg.what = 0;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } catch (Exception e) {
                    // A parse failure still sends message 0, so the spinner is cleared either way.
                    Message msg = new Message();
                    msg.obj = excludeRecent(source, TrafficActivity.closedApps);
                    msg.what = 0;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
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
     * Finds the views and binds the adapter to trafficApps. The summary shows TrafficStats total
     * received plus sent bytes, formatted by TrafficFormatter.
     */
    private void initViews(View view) {
        progressDialog = new ProgressDialog(getContext());
        trafficList = (ListView) view.findViewById(R.id.lv_traffic);
        adapter = new TrafficAdapter(getContext(), trafficApps, this);
        trafficList.setAdapter(adapter);

        closeAllView = (TextView) view.findViewById(R.id.tv_traffic_close);
        // Stays hidden until message 0 arrives with the list.
        closeAllView.setVisibility(View.GONE);
        closeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(getContext(), "TRAFFIC_CLOSE_ALL_CLICK");
                closeAllApps();
            }
        });

        loadLayout = (RelativeLayout) view.findViewById(R.id.rlyt_load);
        loadView = view.findViewById(R.id.v_load);

        backButton = (ImageView) view.findViewById(R.id.traffic_back);
        backButton.setVisibility(View.GONE);

        trafficSumView = (TextView) view.findViewById(R.id.traffic_sum);
        trafficSumNumView = (TextView) view.findViewById(R.id.traffic_sum_num);
        long trafficSumNum = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        trafficSumView.setText(getResources().getString(R.string.string_fragment_traffic_recent_usage_traffic) + " ");
        trafficSumNumView.setText(TrafficFormatter.format(trafficSumNum));

        noTrafficLayout = (RelativeLayout) view.findViewById(R.id.layout_no_traffic);
        noTrafficLayout.setVisibility(View.GONE);
    }

    /**
     * For each app, uses the per-uid TrafficStats received plus sent bytes when that sum is
     * positive. Otherwise it reads the first line of /proc/uid_stat/<uid>/tcp_snd and tcp_rcv as
     * longs. For example, rx 1000 and tx 500 store 1500 as the app's traffic. Apps whose total is
     * not positive, or whose files cannot be read, are left out of trafficApps.
     */
    private void collectTrafficApps(List<InstalledAppInfo> source) {
        trafficApps.clear();
        for (int i = 0; i < source.size(); i++) {
            InstalledAppInfo app = source.get(i);
            //判断app是否有网络流量
            int uid = app.getApplicationInfo().uid;
            long trafficSum = 0L;
            long uidSum = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
            // TrafficStats returns UNSUPPORTED (-1) where per-uid counts are unavailable, so
            // anything not above zero falls through to the /proc files.
            if (uidSum > 0) {
                app.setTraffic(uidSum);
                trafficApps.add(app);
                continue;
            }
            // 读取 /proc/uid_stat 下的收发字节数作为后备
            File sndFile = new File("/proc/uid_stat/" + uid + "/tcp_snd");
            File rcvFile = new File("/proc/uid_stat/" + uid + "/tcp_rcv");
            try {
                String[] tcpBytes = {"", ""};
                String line;
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(sndFile)));
                line = reader.readLine();
                reader.close();
                tcpBytes[0] = line;
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(rcvFile)));
                line = reader.readLine();
                reader.close();
                tcpBytes[1] = line;
                // A missing file, or a null line that Long.parseLong rejects, lands in the catch
                // and skips only this app.
                trafficSum = Long.parseLong(tcpBytes[0]) + Long.parseLong(tcpBytes[1]);
                if (trafficSum > 0) {
                    app.setTraffic(trafficSum);
                    trafficApps.add(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores each app's packageName and clickTime as {"list":[...]} in the private
     * appcloseinfo.txt, replacing the earlier contents. This runs on the calling thread, which is
     * the main thread from onStop.
     */
    private void saveCloseInfo(List<InstalledAppInfo> apps) {
        JSONObject jArrayObj = new JSONObject();
        JSONArray jArray = new JSONArray();

        try {
            for (int i = 0; i < apps.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("packageName", apps.get(i).getApplicationInfo().packageName);
                jsonObject.put("clickTime", apps.get(i).getClickTime());
                jArray.put(jsonObject);
            }
            jArrayObj.put("list", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put fails, the object as built so far is still written.
        String content = jArrayObj.toString();
        FileOutputStream out = null;
        BufferedWriter writer = null;
        try {
            out = getContext().openFileOutput("appcloseinfo.txt", Context.MODE_PRIVATE);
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

    /**
     * Refreshes the same byte total as initViews, then starts the second loader, which filters out
     * recently closed apps.
     */
    private void refreshTrafficSummary() {
        long trafficSumNum = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        trafficSumView.setText(getResources().getString(R.string.string_fragment_traffic_recent_usage_traffic) + " ");
        trafficSumNumView.setText(TrafficFormatter.format(trafficSumNum));

        loadCloseInfo(getContext());
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 0 carries a List<InstalledAppInfo> in obj.
                    case 0:
                        //读取流量消耗应用列表成功
                        // The unfiltered list (arg1 1) is shown only while still loading, so it
                        // never replaces the filtered one.
                        if (msg.arg1 == 1 && loadLayout.getVisibility() != View.VISIBLE) {
                            break;
                        }
                        // The list is revealed and the spinner from showLoading is stopped before
                        // the data is applied.
                        closeAllView.setVisibility(View.VISIBLE);
                        trafficList.setVisibility(View.VISIBLE);
                        loadLayout.setVisibility(View.GONE);
                        loadView.clearAnimation();
                        List<InstalledAppInfo> apps = (List<InstalledAppInfo>) msg.obj;
                        // Refills trafficApps from the received list, keeping only apps with
                        // traffic.
                        collectTrafficApps(apps);
                        // When no app has traffic, the empty-state layout replaces the close-all
                        // button.
                        if (trafficApps.size() == 0) {
                            closeAllView.setVisibility(View.GONE);
                            noTrafficLayout.setVisibility(View.VISIBLE);
                        }
                        displayedApps.clear();
                        displayedApps.addAll(apps);
                        adapter.notifyDataSetChanged();
                        break;
                    // Message 1 removes one row. removeFirstItemAnimated sends it again until
                    // trafficApps is empty.
                    case 1:
                        removeFirstItemAnimated();
                        break;
                }
            }
        };
    }

    /**
     * Shows the spinner on the main thread, then lists apps on a worker thread. The result is sent
     * with arg1 1 to mark it as the unfiltered list.
     */
    private void startLoadingApps() {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                List<InstalledAppInfo> source = InstalledAppLister.listInstalledApps(getActivity());
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = 1;
                msg.obj = source;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Hides the list and spins loadView until message 0 clears the animation.
     */
    private void showLoading() {
        trafficList.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        // One full turn per second about the view's centre until clearAnimation in message 0.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        loadView.startAnimation(animation);
    }

    /**
     * Shows the progress dialog for 2000 ms. The delayed runnable runs on the handler's main
     * thread, dismisses the dialog and sends message 1 to start removing rows.
     */
    private void closeAllApps() {
        progressDialog.setMessage(getString(R.string.string_fragment_traffic_closing_online_app));
        progressDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(1);
            }
        }, 2000);
    }

    /**
     * Collapses the first visible row over 300 ms while the adapter data stays the same. Only when
     * the animation ends does it remove trafficApps index 0, after passing it to
     * adapter.recordUsage. The next message 1 repeats this, so rows go one at a time until the
     * list is empty and the no-traffic layout shows.
     */
    private void removeFirstItemAnimated() {
        //删除第一个应用
        final View firstChild = trafficList.getChildAt(0);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adapter.recordUsage(trafficApps.get(0));
                trafficApps.remove(0);
                adapter.notifyDataSetChanged();
                if (trafficApps.size() > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    noTrafficLayout.setVisibility(View.VISIBLE);
                    closeAllView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        // Taken before the animation starts, because each frame shrinks the row from this value.
        final int initialHeight = firstChild.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height falls linearly: a 120 px row is 60 px at interpolatedTime 0.5. At the
                // last frame the row is hidden, not set to zero height.
                if (interpolatedTime == 1) {
                    firstChild.setVisibility(View.GONE);
                } else {
                    firstChild.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    firstChild.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setAnimationListener(listener);
        anim.setDuration(300);
        firstChild.startAnimation(anim);
    }

    @Override
    public void onListEmpty() {
        noTrafficLayout.setVisibility(View.VISIBLE);
        closeAllView.setVisibility(View.GONE);
    }

    public void showBackButton() {
        // The null check covers calls made before onCreateView has found the button.
        if (backButton != null) backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_traffic, container, false);
        initViews(rootView);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            if (arguments.containsKey("showback")) {
                showBackButton();
            }
        }
        initHandler();
        startLoadingApps();
        refreshTrafficSummary();
        return rootView;
    }

    @Override
    public void onStop() {
        // Persists the shared static closedApps, so the next loadCloseInfo can hide apps closed in
        // the last five minutes.
        saveCloseInfo(TrafficActivity.closedApps);
        super.onStop();
    }
}
