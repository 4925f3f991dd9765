/*
 * Lays out SortableRecord books four to a page in a ViewPager, each page a horizontal LinearLayout
 * of cover-and-title cells. Page n holds items 4n to 4n+3, and the last page holds what is left.
 * Tapping a cell reports an ad click when the record's position is positive, then opens its url in
 * WebQQActivity through openBook.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivinex.plugin.statistics.common.OptType;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.WebQQActivity;

import java.util.List;

public class BookPagerAdapter extends PagerAdapter {
    private List<SortableRecord> books;
    private Context context;

    public BookPagerAdapter(Context context, List<SortableRecord> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Ceiling division by 4: 8 books give 2 pages, 9 give 3, and none give 0.
        return books.size() > 0 ? (books.size() % 4 == 0 ? books.size() / 4 : books.size() / 4 + 1) : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setPadding(DisplayUtils.dpToPx(context, 2), 0, DisplayUtils.dpToPx(context, 2), 0);
        layout.setLayoutParams(layoutParams);
        // Cell width is the screen width minus the 4dp of side padding, split in four: on a 1080px
        // screen where 4dp is 12px, each cell is 267px.
        int start = position * 4;
        int end = start + 4;

        //4 items per page
        int width = (int) ((context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(context, 4)) / 4f);
        // Checks the list end as well as the page end, so the last page for 9 books shows one
        // cell.
        for (int i = start; i < books.size() && i < end; i++) {
            final SortableRecord book = books.get(i);
            View child = LayoutInflater.from(context).inflate(R.layout.item_wificonnected_book, null);

            ImageView imageView = (ImageView) child.findViewById(R.id.img_book_cover);
            DisplayUtils.setCoverSize(imageView, width, 1.32f);
            // The cover URL comes from the title field, and the shown text comes from subtitle.
            Picasso.with(context).load(book.title).placeholder(R.drawable.img_news_default).into(imageView);
            TextView title = (TextView) child.findViewById(R.id.tv_book_title);
            title.setText(book.subtitle);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("CONNECT_WIFI_BOOK_CLICK");
                    // At zero or below both reports are skipped, but the book still opens and its
                    // position is still sent as ADVID.
                    if (book.position > 0) {
                        StatisticsReporter.reportAdvEventWithPosition(book.position, OptType.OP_TYPE_CLICK,
                                9, 213);
                        StatisticsReporter.reportFlowWithIntKey(context, book.position, OptType.OP_TYPE_CLICK, 9);
                    }
                    openBook(book.subtitle, book.url, book.position);
                }
            });
            layout.addView(child);
        }

        container.addView(layout);
        return layout;

    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void openBook(String title, String url, int advId) {
        Intent intent = new Intent(context, WebQQActivity.class);
        // TYPE 0 is sent with no ADVPOSITION extra, unlike the banner adapters' WebQQActivity
        // intents.
        intent.putExtra("TYPE", 0);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        intent.putExtra("ADVID", advId);
        context.startActivity(intent);
    }

}
