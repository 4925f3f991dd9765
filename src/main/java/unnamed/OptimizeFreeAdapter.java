/*
 * Lists installed apps in a RecyclerView as icons only. onCreateViewHolder and onBindViewHolder
 * hand off to typed helpers: one inflates the item layout, and the other sets each app's icon
 * taken from the PackageManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivinex.wifiplus.R;

import java.util.List;

public class OptimizeFreeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<InstalledAppInfo> apps;

    public OptimizeFreeAdapter(Context context, List<InstalledAppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }


    public IconViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item itself, while the parent
        // still supplies layout parameters.
        return new IconViewHolder(LayoutInflater.from(context).inflate(R.layout.item_optimize_free, parent, false));
    }

    public void bindHolder(IconViewHolder holder, int position) {
        InstalledAppInfo info = apps.get(position);
        // The icon is loaded from the PackageManager on every bind, on the calling thread, and
        // this adapter does no caching.
        Drawable drawable = info.getApplicationInfo().loadIcon(context.getPackageManager());
        holder.icon.setImageDrawable(drawable);
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only IconViewHolder instances.
        bindHolder((IconViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;


        public IconViewHolder(View itemView) {
            super(itemView);
            // The lookup runs once per holder, so later binds only swap the drawable.
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
        }
    }
}
