/*
 * Shows ScoredItem entries as list rows with the label, the score as a percentage and a signal
 * icon picked from score and securityType. Row views are inflated once and reused via convertView,
 * with their child views cached in a holder kept in the tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.wifiplus.R;

import java.util.List;

/**
 * 已连接Wifi的数据显示Adapter
 */
public class WifiSignalAdapter extends BaseAdapter {
  
    public Context context;  
  
    /**
     * Public and held by reference; getCount reads it live, so changes need notifyDataSetChanged
     * to reach the list.
     */
    public List<ScoredItem> wifiItems;

    public WifiSignalAdapter(Context context, List<ScoredItem> wifiItems) {
        this.context = context;
        this.wifiItems = wifiItems;
    }

    @Override
    public int getCount() {
        return wifiItems.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        WifiHolder holder;

        if (view == null) {
            // Inflating with a null parent means the inflater does not apply the row root's layout
            // parameters from XML.
            view = LayoutInflater.from(context).inflate(R.layout.item_wifi, null);
            holder = new WifiHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.item_speed_wifi_icon);
            holder.nameText = (TextView) view.findViewById(R.id.item_speed_wifi_name);
            holder.percentText = (TextView) view.findViewById(R.id.item_speed_wifi_percent);
            
            view.setTag(holder);
        } else {
            holder = (WifiHolder) view.getTag();
        }

        ScoredItem item = wifiItems.get(position);

        holder.nameText.setText(item.label);
        // The score is shown as is with a percent sign, so 80 becomes "80%"; the same value picks
        // the icon below.
        holder.percentText.setText(item.score + "%");

        int iconId = 0;
        int percent = item.score;
        // securityType 0 picks the odd-numbered icons and anything else the even ones. Levels are >75,
        // >50, >25 and the rest. Unsecured 60 gives icon_signal_03; exactly 75 falls to the second
        // level.
        if (item.securityType == 0) {
            if (percent > 75) {
                iconId = R.drawable.icon_signal_01;
            } else if (percent > 50) {
            	iconId = R.drawable.icon_signal_03;
            } else if (percent > 25) {
            	iconId = R.drawable.icon_signal_05;
            } else {
            	iconId = R.drawable.icon_signal_07;
            } 
        } else {
        	if (percent > 75) {
                iconId = R.drawable.icon_signal_02;
            } else if (percent > 50) {
            	iconId = R.drawable.icon_signal_04;
            } else if (percent > 25) {
            	iconId = R.drawable.icon_signal_06;
            } else {
            	iconId = R.drawable.icon_signal_08;
            }
        }
        // Every branch assigns an icon, so the initial 0 is never passed.
        holder.iconView.setImageResource(iconId);

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class WifiHolder {
        ImageView iconView;
        TextView nameText, percentText;
    }
}
