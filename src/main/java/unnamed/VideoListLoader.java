/*
 * Fetches a video feed chosen by mode (10, or 11 and 12), maps each data.video entry into a
 * ContactInfo, and reports the list or a JSON error to the callback on the caller's thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListLoader {

	private static VideoListLoader instance;

	public VideoListLoader() {
	}

	public static VideoListLoader getInstance() {
		if (instance == null) {
			instance = new VideoListLoader();
		}
		return instance;
	}

	public void loadVideos(int mode, DataLoadCallback callback) {
		JSONObject videoObj;
		JSONArray array;
		JSONObject object;
		String content = "";
		// An unmatched mode leaves content empty, which fails parsing and reaches onError.
		if (mode == 10) {
			content = ServerApi.fetchVideoList();
		} else if (mode == 11
				|| mode == 12) {
			content = ServerApi.fetchVideoListApi();
		}
		List<ContactInfo> videos = new ArrayList<ContactInfo>();
		try {
			videoObj = new JSONObject(content);
			array = videoObj.getJSONObject("data").optJSONArray("video");
			for (int i = 0; array != null && i < array.length(); i++) {
				object = array.optJSONObject(i);
				ContactInfo ci = new ContactInfo();
				ci.setName(object.optString("name"));
				// The entry's pic goes into the email field and its url into the phone field.
				ci.setEmail(object.optString("pic"));
				ci.setPhone(object.optString("url"));
				videos.add(ci);
			}
			callback.onDataLoaded(mode, videos);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(e.toString());
		}

	}
}
