/*
 * Loads the device's feedback thread on a worker thread: it fetches a JSON reply keyed by the
 * device IMEI, parses its data array into ChatMessages and posts them to the UI thread. Sending,
 * as typed text or as an image converted by ChatImage, posts the content with the latest name and
 * e-mail from another worker thread. On success it reloads the whole thread, so the list shows
 * only what the server returns. The menu fragment's option picks a gallery image or takes a photo,
 * and both results reach onImageSelected through onActivityResult.
 */
package com.mivinex.wifiplus.feedBackChat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.wifiplus.MyFragmentActivity;
import com.mivinex.wifiplus.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChatImage;
import unnamed.ChatMenuFragment;
import unnamed.ChatMenuListener;
import unnamed.ChatMessage;
import unnamed.DeviceInfo;
import unnamed.ServerApi;
import unnamed.ToastUtil;

/**
 * The feedback conversation: the feedback this device sent, read back from the server, and a new
 * message sent the same way, as text or as an image picked or shot through ChatMenuFragment.
 */
public class ChatActivity extends MyFragmentActivity implements ChatMenuListener {

	/**
	 * Request codes that let onActivityResult tell a gallery pick (1) from a camera shot (2).
	 */
	private static final int PICK_IMAGE = 1;
	private static final int TAKE_PHOTO = 2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ChatMessage> messages = new ArrayList<ChatMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText inputEdit;
	private View menuView;
	/** Name and e-mail of the latest feedback, sent again with each chat message. */
	private String name = "";
	private String email = "";
	/**
	 * Shows each message time as month-day and hour:minute in the device's locale and time zone.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		listView = (ListView) findViewById(R.id.lv_chat);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		inputEdit = (EditText) findViewById(R.id.edt_chat);
		menuView = findViewById(R.id.chat_menu);
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_chat_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputEdit.getText().toString().trim();
				// Input that is blank after trimming sends nothing and leaves the field as it is.
				if (text.length() > 0) {
					inputEdit.setText("");
					send(text);
				}
			}
		});
		ChatMenuFragment menuFragment = new ChatMenuFragment();
		menuFragment.setListener(this);
		// The menu fragment is hosted in chat_menu, which starts hidden and is toggled by the
		// "more" button.
		getSupportFragmentManager().beginTransaction().add(R.id.chat_menu, menuFragment).commitAllowingStateLoss();
		menuView.setVisibility(View.GONE);
		load();
	}

	/** Reads this device's feedback from the server and lists it. */
	private void load() {
		new Thread() {
			@Override
			public void run() {
				final List<ChatMessage> loaded = new ArrayList<ChatMessage>();
				String response = ServerApi.fetchFeedback(DeviceInfo.imei);
				try {
					// Any exception, such as a reply that is not JSON or has no data array, shows
					// the failure toast and leaves the current list untouched.
					JSONArray data = new JSONObject(response).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						// time is read as epoch milliseconds; an item without it is shown with the
						// time of epoch 0.
						loaded.add(new ChatMessage(item.optString("content"), timeFormat.format(new Date(item.optLong("time")))));
						// optString falls back to the previous value, so after the loop name and
						// email come from the last item that carries them; they stay "" if none
						// does.
						name = item.optString("name", name);
						email = item.optString("email", email);
					}
				} catch (Exception e) {
					ToastUtil.showToast(ChatActivity.this, "加载失败");
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						messages.clear();
						messages.addAll(loaded);
						adapter.notifyDataSetChanged();
						// Scrolls to the newest message, which is the last one in the list.
						listView.setSelection(messages.size() - 1);
					}
				});
			}
		}.start();
	}

	private void send(final String content) {
		new Thread() {
			@Override
			public void run() {
				// A successful send calls load again, which starts another thread; the message
				// appears only once the server lists it.
				if (ServerApi.isResponseOk(ServerApi.sendFeedback(name, email, content))) {
					load();
				} else {
					ToastUtil.showToast(ChatActivity.this, "发送失败，请稍候重试");
				}
			}
		}.start();
	}

	@Override
	public void onMenuOptionSelected(int menuOption) {
		menuView.setVisibility(View.GONE);
		if (menuOption == 0) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		} else {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot, or one without result data, is ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == PICK_IMAGE && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == TAKE_PHOTO && data.getExtras() != null) {
			// ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap in the "data"
			// extra.
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		// Only a decoded bitmap is sent; a failed decode sends nothing.
		if (bitmap != null) {
			onImageSelected(new ChatImage(bitmap));
		}
	}

	@Override
	public void onImageSelected(ChatImage image) {
		send(image.toContent());
	}

	@Override
	public void onMessageSelected(ChatMessage message) {
	}

	@Override
	public void onMessageAction(ChatMessage action) {
	}

	@Override
	public void onItemSelected(String itemId) {
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since the list is rebuilt whole on each load.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list offers one.
			View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_chat_message, parent, false);
			ChatMessage message = messages.get(position);
			((TextView) view.findViewById(R.id.tv_chat_time)).setText(message.time);
			TextView text = (TextView) view.findViewById(R.id.tv_chat_text);
			ImageView image = (ImageView) view.findViewById(R.id.iv_chat_image);
			text.setText(message.content);
			// A message with an image shows only the image, and a text message shows only the
			// text.
			text.setVisibility(message.image == null ? View.VISIBLE : View.GONE);
			image.setVisibility(message.image == null ? View.GONE : View.VISIBLE);
			// Setting null clears a picture left over from a recycled row.
			image.setImageBitmap(message.image == null ? null : message.image.bitmap);
			return view;
		}
	}
}
