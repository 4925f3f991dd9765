/*
 * Shows ad campaigns as a row of icon-and-title cells in a RecyclerView and passes a tapped cell
 * on to the ad manager. Cell views are built entirely in code, and the holder finds them again by
 * fixed view ids. Each cell is filled from the shared item list when it is bound. The adapter
 * itself is the click listener and finds the campaign from the position stored in the cell's tag.
 */
package com.evlara.customize.store.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.core.AdManager2;
import com.evlara.customize.core.image.ImageLoadTask;
import com.evlara.customize.store.StoreConfig;
import com.evlara.customize.store.UiResources;
import com.evlara.customize.base.common.util.BitmapDecoder;
import com.evlara.customize.base.common.util.DensityUtil;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    /**
     * Held by reference, so the owner can edit this same list and then notify the adapter; the
     * count and binding follow its current contents.
     */
    private List items;

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        /**
         * Looks up the two children by the ids that buildItemViews assigns, so the two places must
         * stay in step.
         */
        public ItemHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(UiResources.ViewIds.itemIcon);
            title = (TextView) view.findViewById(UiResources.ViewIds.itemTitle);
        }
    }

    public ItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Adds a 45dp square icon with a 15dp top margin and, 8dp below it, a single-line title cut
     * off with an ellipsis; the parent must be a LinearLayout because LinearLayout params are
     * used.
     */
    private void buildItemViews(ViewGroup parent) {
        ImageView iconView = new ImageView(context);
        iconView.setId(UiResources.ViewIds.itemIcon);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 45), DensityUtil.dpToPx(context, 45));
        iconParams.setMargins(0, DensityUtil.dpToPx(context, 15), 0, 0);
        iconView.setLayoutParams(iconParams);
        parent.addView(iconView);

        TextView titleView = new TextView(context);
        titleView.setId(UiResources.ViewIds.itemTitle);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, DensityUtil.dpToPx(context, 8), 0, 0);
        titleView.setLayoutParams(titleParams);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(DensityUtil.dpToPx(context, 3), 0, DensityUtil.dpToPx(context, 3), 0);
        titleView.setSingleLine();
        titleView.setTextColor(UiResources.TextColors.darkGray);
        parent.addView(titleView);
    }

    /**
     * Wraps an 80x100dp vertical column centered inside a full-size RelativeLayout; the parent and
     * view type arguments are not used.
     */
    public ItemHolder createHolder(ViewGroup parent, int type) {
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LinearLayout inner = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 80), DensityUtil.dpToPx(context, 100));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The icon and title are centered across the column.
        inner.setGravity(Gravity.CENTER_HORIZONTAL);
        inner.setLayoutParams(params);
        inner.setOrientation(LinearLayout.VERTICAL);
        buildItemViews(inner);
        container.addView(inner);
        return new ItemHolder(container);
    }

    public void bindHolder(ItemHolder holder, int position) {
        // A null entry skips binding, leaving the holder's views and tag as they were.
        AdCampaign ad = (AdCampaign) items.get(position);
        if (ad != null) {
            holder.title.setText(ad.getTitle());
            // Decodes the placeholder anew on every bind and hands it, with the icon URL and
            // target view, to a fresh load task.
            Bitmap placeholder = BitmapDecoder.decode(StoreConfig.itemPlaceholder());
            new ImageLoadTask(holder.icon, ad.getIcon().getUrl(), placeholder).execute();
            // Stores the adapter position under tag key -1, which onClick reads back to find the
            // campaign.
            holder.itemView.setTag(-1, position);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    @Override
    public void onClick(View view) {
        // Only an Integer tag under key -1 leads to a campaign click; any other tag value is
        // ignored.
        Object tag = view.getTag(-1);
        if (tag != null && tag instanceof Integer) {
            int position = (Integer) tag;
            AdCampaign ad = (AdCampaign) items.get(position);
            AdManager2.getInstance(context).handleCampaignClick(ad, ad.getDrawable(), ad.getPosition());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }
}
