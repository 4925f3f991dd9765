/*
 * Loads hot-recommend ads on a new thread. It picks a JSON array keyed by the app's UMENG_CHANNEL
 * metadata or by the default key, keeps the entries AdFilter accepts, and falls back to the
 * unfiltered defaultHot array when none survive. It then sorts the list and hands it to the
 * listener. The listener runs on that worker thread and receives the shared static list itself,
 * not a copy.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotAdLoader {

	/**
	 * Static, so the list is shared by every call; each load refills it.
	 */
	private static List<AppEntry> hotAds = new ArrayList<AppEntry>();

	public static void loadHotAds(final Context context,
			final HotAdListener listener) {
		new Thread() {

			@Override
			public void run() {
				try {
					String result = ServerApi.fetchHotRecommend();
					hotAds.clear();
					JSONObject obj = new JSONObject(result);
					JSONObject data = obj.optJSONObject("data");
					if (data != null) {
						JSONArray array;
						// A channel of "Foo" looks up data.foo; when that array is absent, the
						// shared hotRecommends array is used.
						String channelName = CommonUtils.getMetaDataString(
								context, "UMENG_CHANNEL");
						if (channelName == null || channelName.equals("")) {
							array = data.optJSONArray("hotRecommends");
						} else {
							array = data.optJSONArray(channelName.toLowerCase());
							if (array == null) {
								array = data.optJSONArray("hotRecommends");
							}
						}
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.optJSONObject(i);
								AdTargeting targeting= new AdTargeting();
								targeting.gender=item.optInt("gender");
								targeting.interest=item.optInt("interest");
								targeting.netType=item.optInt("netType");
								targeting.device=item.optInt("device");
								targeting.osVer=item.optInt("osVer");
								targeting.resolution=item.optInt("resolution");
								targeting.operator=item.optInt("operator");
								targeting.area=item.optLong("area");
								// Items rejected by AdFilter are dropped here; the defaultHot
								// fallback below applies no such check.
								if(!AdFilter.accepts(context,targeting)){
									continue;
								}
								AppEntry ai = new AppEntry();
								ai.size = item.optInt("id");
								ai.category = item.optString("picUrl");
								ai.description = item.optString("advName");
								ai.url = item.optString("pkgName");
								ai.developer = item.optString("slogan");
								ai.installTime = item.optLong("pkgSize");
								ai.path = item.optString("advUrl");
								ai.tag = item.optString("picture");
								ai.sortWeight = item.optInt("advOrder");
								hotAds.add(ai);
							}
						}
						// Runs both when no array was found and when every item was filtered out.
						if (hotAds.size() == 0) {
							JSONArray defaultHot = data.optJSONArray("defaultHot");
							if (defaultHot != null) {
								for (int i = 0; i < defaultHot.length(); i++) {
									JSONObject item = defaultHot.optJSONObject(i);
									AppEntry ai = new AppEntry();
									ai.size = item.optInt("id");
									ai.category = item.optString("picUrl");
									ai.description = item.optString("advName");
									ai.url = item.optString("pkgName");
									ai.developer = item.optString("slogan");
									ai.installTime = item.optLong("pkgSize");
									ai.path = item.optString("advUrl");
									ai.tag = item.optString("picture");
									ai.sortWeight = item.optInt("advOrder");
									hotAds.add(ai);
								}
							}
						}
						// Sorting uses AppEntry's own ordering, so the listener sees that order
						// rather than the server's.
						Collections.sort(hotAds);
						// Skipped when data is missing, and any exception is swallowed below, so
						// in those cases the listener gets no call.
						listener.onHotAdsLoaded(hotAds);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public interface HotAdListener {
		public void onHotAdsLoaded(List<AppEntry> hotAds);
	}
}
