/*
 * Shows video entries from ContactInfo records in a RecyclerView, with a VideoHolder for every
 * row. onCreateViewHolder and onBindViewHolder forward to createVideoHolder and bindVideoHolder,
 * ignoring viewType. A row click reports an event and opens VideoActivity, passing the entry's
 * getPhone() value as the url extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.VideoActivity;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<ContactInfo> videos;

	public VideoAdapter(Context context, List<ContactInfo> videos) {
		this.context = context;
		this.videos = videos;
	}

	public VideoHolder createVideoHolder(ViewGroup parent, int viewType) {
		return new VideoHolder(LayoutInflater.from(this.context).inflate(R.layout.item_video, parent, false));
	}

	public void bindVideoHolder(final VideoHolder holder, int position) {
		// video is final, so the click listener captures this row's record.
		final ContactInfo video = this.videos.get(position);

		// The title is cleared on every bind, so reused rows never keep earlier text.
		holder.titleText.setText("");

		// The thumbnail is loaded from getEmail() of the record at this position.
		Picasso.with(this.context).load(this.videos.get(position).getEmail()).into(holder.thumbImage);

		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsReporter.reportEvent(VideoAdapter.this.context, "DISCOVER_VIDEO_CLICK");
				VideoAdapter.this.context.startActivity(new Intent(VideoAdapter.this.context, VideoActivity.class).putExtra("url", video.getPhone()));
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return this.videos != null ? this.videos.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates VideoHolder.
		this.bindVideoHolder((VideoHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.createVideoHolder(parent, viewType);
	}

	class VideoHolder extends RecyclerView.ViewHolder {

		View rootView;
		TextView titleText;
		ImageView thumbImage;

		public VideoHolder(View itemView) {
			super(itemView);

			this.rootView = itemView;
			this.titleText = (TextView) itemView.findViewById(R.id.title);
			this.thumbImage = (ImageView) itemView.findViewById(R.id.image);
		}
	}
}
