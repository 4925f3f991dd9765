/*
 * Lists apps with their recent traffic, and each row has a close button. A click shows a progress
 * dialog. Half a second later, through the adapter's Handler, it kills the app's background
 * processes, records the app in the shared static TrafficActivity.closedApps list, dismisses the
 * dialog and removes the row. When the last row goes, EmptyListListener.onListEmpty tells the
 * owner.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.TrafficActivity;

import java.util.List;

/**
 * 流量统计的数据适配器
 */
public class TrafficAdapter extends BaseAdapter {

    private final int viewTypeCount = 1;

    private Context context;
    
    /**
     * Held by reference and shrunk in place as rows are closed, so the caller's list changes too.
     */
    private List<InstalledAppInfo> trafficItems;

    private EmptyListListener listener;// 列表为空时回调

    private Handler handler;

    private ProgressDialog progressDialog;

    public TrafficAdapter(Context context, List<InstalledAppInfo> trafficItems, EmptyListListener listener) {
        this.context = context;
        this.trafficItems = trafficItems;

        // One dialog is shared by every row, so overlapping clicks show and dismiss the same
        // dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.string_fragment_traffic_try_close_online_app));

        this.listener = listener;
        initHandler();
    }

    private void removeItemAt(int position, View v) {
        // The range check makes an index of -1 a no-op. A second click on the same row before it
        // disappears queues a second run, and that run's indexOf finds nothing.
        if (position >= 0 && position < trafficItems.size()) {
            trafficItems.remove(position);
            notifyDataSetChanged();
            // onListEmpty fires only on the removal that empties the list, not when the adapter
            // starts out empty.
            if (trafficItems.size() == 0) {
                listener.onListEmpty();
            }
        }
    }

    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
            }
        };
    }

    /**
     * Every entry with the same package name gets the current time as its click time. Only when
     * none match is the given record stamped and appended, so two calls for one new app leave one
     * entry holding the later time.
     */
    public void recordUsage(InstalledAppInfo ori) {
        boolean existed = false;
        for (int i = 0; i < TrafficActivity.closedApps.size(); i++) {
            if (TrafficActivity.closedApps.get(i).getApplicationInfo().packageName.equals(ori.getApplicationInfo().packageName)) {
                TrafficActivity.closedApps.get(i).setClickTime(System.currentTimeMillis());
                existed = true;
            }
        }
        if(!existed) {
            ori.setClickTime(System.currentTimeMillis());
            TrafficActivity.closedApps.add(ori);
        }
    }
    @Override
    public int getCount() {
        return trafficItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        TrafficHolder holder;

        if (view == null) {
            // Rows are inflated once and then reused through convertView, with their child views
            // cached in the tag.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_traffic_statistics, null);
            holder = new TrafficHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.item_traffic_icon);
            holder.nameText = (TextView) view.findViewById(R.id.item_traffic_name);
            holder.trafficText = (TextView) view.findViewById(R.id.item_traffic_number);
            holder.closeWifiButton = (TextView) view.findViewById(R.id.item_traffic_close_wifi);
            
            view.setTag(holder);
        } else {
            holder = (TrafficHolder) view.getTag();
        }

        final InstalledAppInfo info = trafficItems.get(position);

        holder.iconView.setImageDrawable(info.getApplicationInfo().loadIcon(context.getPackageManager()));
        holder.nameText.setText(info.getApplicationInfo().loadLabel(context.getPackageManager()));
        // The recent-usage label, a space, then the traffic value formatted by TrafficFormatter.
        holder.trafficText.setText(context.getString(R.string.string_fragment_traffic_recent_usage) + " " + TrafficFormatter.format(info.getTraffic()));

        holder.closeWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The constructor already creates the handler; this recreates it only if it is
                // missing, since postDelayed below needs it.
                if (handler == null) {
                    initHandler();
                }
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission
                        // and only affects processes the system treats as background.
                        activityManager.killBackgroundProcesses(info.getApplicationInfo().packageName);
                        recordUsage(info);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The row's place now, as an earlier close may have moved it.
                        removeItemAt(trafficItems.indexOf(info), v);

                    }
                }, 500L);
            }
        });

        return view;
    }

    class TrafficHolder {
        ImageView iconView;
        TextView nameText, trafficText, closeWifiButton;
    }
    

    public interface EmptyListListener {
        public void onListEmpty();
    }
}
