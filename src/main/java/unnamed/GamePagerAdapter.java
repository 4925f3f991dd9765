/*
 * Shows one banner per game in a pager, using a center-cropped ImageView whose image Picasso loads
 * from the game's banner URL. Each page's GameInfo travels in the view tag. A tap reports a total
 * click event and then a per-game event, and opens the game detail activity with that GameInfo
 * passed as the "game" extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.Game_MessageActivity;
import com.mivinex.wifiplus.info.GameInfo;

import java.util.List;

public class GamePagerAdapter extends PagerAdapter {

    private Context context;
    private List<GameInfo> games;

    public GamePagerAdapter(Context context, List<GameInfo> games) {
        this.context = context;
        this.games = games;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count is the real list size, so paging stops at the last game rather than wrapping.
        return games.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The click handler reads the GameInfo back from this tag instead of capturing the
        // position.
        view.setTag(games.get(position));
        Picasso.with(context).load(games.get(position).bannerUrl).placeholder(R.drawable.img_news_default).into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameInfo tag = (GameInfo) v.getTag();
                // The total counter is reported on every tap, before the per-game event.
                StatisticsReporter.reportEvent(context, "GAME_DETAIL_CLICK_TOTAL");
                // The per-game event name is the prefix followed by that game's gameId value.
                StatisticsReporter.reportEvent(context,
                        "GAME_DETAIL_CLICK_" + tag.gameId);

                Intent intent = new Intent(context, Game_MessageActivity.class);
                // For putExtra to accept GameInfo, it must be Serializable or Parcelable, and the
                // detail activity reads it under the key "game".
                intent.putExtra("game", tag);
                context.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
