/*
 * Turns a JSON response string into a list of GameInfo objects, one per element of the data.games
 * array. Each field is copied with optString, optInt or optLong, so an absent key yields an empty
 * string or 0 instead of an error. A missing data object or games array gives an empty list, and
 * malformed JSON is caught and also leaves the list empty.
 */
package unnamed;

import com.mivinex.wifiplus.info.GameInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析游戏信息
 */
public class GameParser {

	public static List<GameInfo> parseGameList(String str) {

		// This list is returned whether or not parsing succeeds, so callers get an empty list
		// rather than null.
		List<GameInfo> result = new LinkedList<GameInfo>();

		try {
			// Only this constructor can throw JSONException here; the opt lookups below return
			// defaults rather than throwing.
			JSONObject object = new JSONObject(str);
			if (object != null) {
				JSONObject data = object.optJSONObject("data");
				if (data != null) {
					JSONArray apps = data.optJSONArray("games");
					if (apps != null) {
						for (int i = 0; i < apps.length(); i++) {
							JSONObject app = apps.optJSONObject(i);
							GameInfo gameInfo = new GameInfo();
							gameInfo.packageName = app.optString("pkgName");
							gameInfo.downloadUrl = app.optString("pkgUrl");
							gameInfo.osVersion = app.optInt("osVer");
							gameInfo.detail = app.optString("remark");
							gameInfo.downloadCount = app.optString("showCount");
							gameInfo.telecomArea = app.optLong("telecomArea");
							gameInfo.resolution = app.optInt("resolution");
							gameInfo.type = app.optInt("type");
							gameInfo.id = app.optLong("id");
							// The same id key fills both the long id and the int gameId.
							gameInfo.gameId = app.optInt("id");
							gameInfo.category = app.optInt("category");
							gameInfo.categoryName = app.optString("categoryName");
							gameInfo.content = app.optString("description");
							gameInfo.interest = app.optInt("interest");
							gameInfo.title = app.optString("name");
							// The name key fills both title and name.
							gameInfo.name = app.optString("name");
							gameInfo.rank = app.optInt("ordering");
							gameInfo.gender = app.optInt("gender");
							gameInfo.mobileArea = app.optLong("mobileArea");
							gameInfo.isRecommend = app.optInt("isRecommend");
							gameInfo.bannerUrl = app.optString("banner");
							gameInfo.coverUrl = app.optString("icon");
							// The icon key fills both coverUrl and iconUrl.
							gameInfo.iconUrl = app.optString("icon");
							gameInfo.unicomArea = app.optLong("unicomArea");
							gameInfo.isNew = app.optInt("isNew");
							gameInfo.score = app.optString("star");
							gameInfo.tags = app.optString("label");
							gameInfo.isHot = app.optInt("isHot");
							gameInfo.imageUrl1 = app.optString("image1");
							gameInfo.imageUrl2 = app.optString("image2");
							gameInfo.imageUrl3 = app.optString("image3");
							gameInfo.netType = app.optInt("netType");
							gameInfo.size = app.optString("pkgSize");
							gameInfo.device = app.optInt("device");
							gameInfo.tips = app.optString("tips");
							result.add(gameInfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			// The failure is only printed; the caller sees an empty list, not an error.
			e.printStackTrace();
		}

		return result;

	}

}
