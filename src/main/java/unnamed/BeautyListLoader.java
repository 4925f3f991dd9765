/*
 * Fetches the beauty list from ServerApi, turns each entry of data.beauty into an AccountInfo with
 * its name and pic URL, and passes the list to the callback on the caller's thread; a parse
 * failure goes to onError instead.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeautyListLoader {

	private static BeautyListLoader instance;

	public static BeautyListLoader getInstance() {
		if (instance == null) {
			instance = new BeautyListLoader();
		}
		return instance;
	}

	public void loadBeauties(int mode, DataLoadCallback callback) {
		JSONObject beauties;
		JSONArray array;
		JSONObject object;
		String content;
		List<AccountInfo> pictures = new ArrayList<AccountInfo>();
		content = ServerApi.fetchBeautyList();
		try {
			beauties = new JSONObject(content);
			// getJSONObject throws when "data" is missing, which reaches onError, while a missing
			// "beauty" array just yields an empty list.
			array = beauties.getJSONObject("data").optJSONArray("beauty");
			for (int i = 0; array != null && i < array.length(); i++) {
				object = array.optJSONObject(i);
				AccountInfo acc = new AccountInfo();
				acc.setName(object.optString("name"));
				acc.setPicUrl(object.optString("pic"));
				pictures.add(acc);
			}
			callback.onDataLoaded(mode, pictures);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(e.toString());
		}

	}
}
