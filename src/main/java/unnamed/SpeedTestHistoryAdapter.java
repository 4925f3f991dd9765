/*
 * Shows saved speed test results as rows of four TextViews in a RecyclerView. The framework
 * callbacks hand off to typed createHolder and bindHolder helpers. Each holder looks up its
 * columns once, and each bind copies the matching ProductInfo texts into them.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinex.wifiplus.R;

import java.util.List;

public class SpeedTestHistoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ProductInfo> histories;


    public SpeedTestHistoryAdapter(Context context, List<ProductInfo> histories) {
        this.context = context;
        this.histories = histories;
    }


    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_speed_test_history,
                parent, false));
    }

    /**
     * Each ProductInfo text fills its column: the time, the delay, the average and the fastest
     * speed.
     */
    public void bindHolder(HistoryViewHolder holder, int position) {
        // The position indexes histories directly, so row 0 shows the first entry of the list.
        ProductInfo info = histories.get(position);
        holder.date.setText(info.getTime());
        holder.latency.setText(info.getDelayText());
        holder.average.setText(info.getAverageText());
        holder.fastest.setText(info.getMaxText());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows, so RecyclerView never calls bindHolder
        // on it.
        return (null != histories) ? histories.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only HistoryViewHolder instances.
        bindHolder((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * As a static class it holds no reference to the adapter, and being public lets code outside
     * the adapter use it.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView date, latency, average, fastest;


        public HistoryViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.tv_item_date);
            latency = (TextView) itemView.findViewById(R.id.tv_item_latency);
            average = (TextView) itemView.findViewById(R.id.tv_item_average);
            fastest = (TextView) itemView.findViewById(R.id.tv_item_fastest);
        }
    }
}
