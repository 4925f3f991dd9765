/*
 * Shows at most ten GameInfo entries in a RecyclerView. Each row has a cover, a title, one
 * optional badge and a rank image taken by position from a fixed ten-entry drawable list.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, which work on
 * the inner ConsoleGameViewHolder. Tapping a cover sends a total click event and a per-game click
 * event, then opens Game_MessageActivity with the tapped GameInfo.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.Game_MessageActivity;
import com.mivinex.wifiplus.info.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class ConsoleGameAdapter extends RecyclerView.Adapter {
    private List<GameInfo> games;
    private Context context;
    /**
     * Filled in the constructor with ten entries, one for each row index 0 to 9; getItemCount
     * never exceeds 10, so the lookup by position stays in range.
     */
    private List<Integer> iconResIds;


    public ConsoleGameAdapter(Context context, List<GameInfo> info){
        this.context = context;
        this.games = info;
        iconResIds = new ArrayList<>();
        iconResIds.add(R.drawable.img_news_default);
        iconResIds.add(R.drawable.img_news_default);
        iconResIds.add(R.drawable.img_news_default);
        iconResIds.add(R.drawable.img_news_default);
        iconResIds.add(R.drawable.img_news_default);
        iconResIds.add(R.drawable.img_news_default);
        iconResIds.add(R.drawable.img_news_default);
        iconResIds.add(R.drawable.img_news_default);
        iconResIds.add(R.drawable.img_news_default);
        iconResIds.add(R.drawable.img_news_default);

    }

    public ConsoleGameViewHolder createHolder(ViewGroup parent, int viewType){
        // The layout's root must be a LinearLayout for this cast; attachToRoot is false so
        // RecyclerView attaches the row itself while the parent supplies layout params.
        LinearLayout itemView = (LinearLayout) (LayoutInflater.from(context).inflate(R.layout.item_consolegame_recycle, parent, false));
        return new ConsoleGameViewHolder(itemView);
    }


    public void bindHolder(final ConsoleGameViewHolder holder, final int position) {

        // Badges are checked in order: isRecommend, then isHot, then isNew. Only the first one equal
        // to 1 sets the text; with none, a reused row's badge is hidden.
        if (games.get(position).isRecommend == 1){
            holder.corner.setVisibility(View.VISIBLE);
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText("荐");
        }else if (games.get(position).isHot == 1){
            holder.corner.setVisibility(View.VISIBLE);
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText("热");
        }else if (games.get(position).isNew == 1){
            holder.corner.setVisibility(View.VISIBLE);
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText("新");
        }else {
            holder.corner.setVisibility(View.GONE);
            holder.tag.setVisibility(View.GONE);
        }

        // The click handler reads the index back from this tag, which each bind overwrites along
        // with the listener.
        holder.image.setTag(position);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unboxes the Integer tag; this local shadows the position parameter.
                int position = (int)view.getTag();
                // 点击统计
                StatisticsReporter.reportEvent(context, "GAME_DETAIL_CLICK_TOTAL");
                // gameId is appended to the event name, giving each game its own click event
                // next to the total.
                StatisticsReporter.reportEvent(context, "GAME_DETAIL_CLICK_" + games.get(position).gameId);

                Intent intent = new Intent(context, Game_MessageActivity.class);
                // GameInfo travels as a Parcelable extra.
                intent.putExtra("game", games.get(position));
                context.startActivity(intent);
            }
        });

        // Row 0 gets the first iconResIds entry and row 9 gets the tenth.
        holder.rankingImage.setImageDrawable(context.getResources().getDrawable(iconResIds.get(position)));

        holder.title.setText(games.get(position).title);

        // The placeholder shows until Picasso has loaded coverUrl into the cover.
        Picasso.with(context).load(games.get(position).coverUrl).placeholder(R.drawable.img_news_default).into(holder.image);

    }

    @Override
    public int getItemCount() {
        // Caps the row count: 4 games give 4 rows, and 25 games give 10.
        if (games.size() < 10)
            return games.size();
        return 10;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ConsoleGameViewHolder rows.
        bindHolder((ConsoleGameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Finds the row's five views once when the holder is created, so each bind can reuse them.
     */
    class ConsoleGameViewHolder extends RecyclerView.ViewHolder{

        private ImageView image;
        private ImageView corner;
        private TextView tag;
        private TextView title;
        private ImageView rankingImage;

        public ConsoleGameViewHolder(View item){
            super(item);
            this.image = (ImageView) item.findViewById(R.id.game_recycle_image);
            this.corner = (ImageView) item.findViewById(R.id.game_recycle_corner);
            this.tag = (TextView) item.findViewById(R.id.game_recycle_tag);
            this.title = (TextView) item.findViewById(R.id.game_recycle_title);
            this.rankingImage = (ImageView) item.findViewById(R.id.game_ranking_image);
        }
    }
}
