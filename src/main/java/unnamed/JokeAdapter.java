/*
 * Shows JokeItem rows in a RecyclerView, each inflated from item_joke. The holder looks up its
 * three views once, and each bind fills the title and text, rebuilds the picture column and sets
 * or clears the tap handler.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The jokes list: title, text and the joke's pictures; an item with a url opens it on a tap.
 */
public class JokeAdapter extends RecyclerView.Adapter<JokeAdapter.JokeHolder> {

    private Context context;
    private List<JokeItem> jokes;

    public JokeAdapter(Context context, List<JokeItem> jokes) {
        this.context = context;
        this.jokes = jokes;
    }

    @Override
    public JokeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JokeHolder(LayoutInflater.from(context).inflate(R.layout.item_joke, parent, false));
    }

    @Override
    public void onBindViewHolder(JokeHolder holder, int position) {
        final JokeItem joke = jokes.get(position);
        // advName wins when it is non-empty; otherwise name is shown.
        holder.nameText.setText(TextUtils.isEmpty(joke.advName) ? joke.name : joke.advName);
        holder.contentText.setText(joke.content);
        // Rows are recycled, so the pictures of the item this row showed before are removed before
        // this item's are added.
        holder.imageLayout.removeAllViews();
        if (!TextUtils.isEmpty(joke.imgs)) {
            // split takes a regex, so the pipe is escaped to act as a literal separator;
            // "a.jpg|b.jpg" gives two full-width ImageViews, whose heights follow each picture
            // through adjustViewBounds.
            for (String url : joke.imgs.split("\\|")) {
                ImageView image = new ImageView(context);
                image.setAdjustViewBounds(true);
                holder.imageLayout.addView(image, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                Picasso.with(context).load(url).placeholder(R.drawable.img_news_default).into(image);
            }
        }
        // Passing null when there is no url keeps a recycled row from opening the page of the joke
        // it showed before.
        holder.itemView.setOnClickListener(TextUtils.isEmpty(joke.url) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserLauncher.open(context, joke.name, joke.url, joke.type != 0, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one.
        return jokes == null ? 0 : jokes.size();
    }

    static class JokeHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView contentText;
        LinearLayout imageLayout;

        JokeHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_joke_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_joke_content);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.layout_joke_imgs);
        }
    }
}
