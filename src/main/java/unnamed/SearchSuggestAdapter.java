/*
 * Supplies keyword strings to a list widget, one TextView row per keyword. Rows are reused through
 * a holder kept in each view's tag, so only the text changes on reuse.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivinex.wifiplus.R;

import java.util.List;

public class SearchSuggestAdapter extends BaseAdapter {

    private Context context;
    private List<String> keywords;

    public SearchSuggestAdapter(Context context, List<String> keywords) {
        this.context = context;
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position, so the keyword can only
        // be read from the list passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when no recycled view is given, and the holder stored in its
            // tag spares later findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_suggest, null);
            holder = new SuggestViewHolder();
            holder.keyword = (TextView) convertView.findViewById(R.id.item_search_suggest_keyword);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder that was set when it was first inflated.
            holder = (SuggestViewHolder) convertView.getTag();
        }
        holder.keyword.setText(keywords.get(position));
        return convertView;
    }

    class SuggestViewHolder {
        TextView keyword;
    }
}
