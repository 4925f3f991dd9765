/*
 * Loads jokes for a mode: mode 10 reads one ServerApi feed, and modes 11 and 12 read another. The
 * data.joke array becomes a list of JokeItem objects, passed to the observer on the caller's
 * thread. Each entry's imgs array is flattened into a single "|"-joined URL string. JSON or I/O
 * failures go to onError.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeListLoader {
	private static JokeListLoader instance;

	public JokeListLoader() {
	}

	public static JokeListLoader getInstance() {
		if (instance == null) {
			instance = new JokeListLoader();
		}
		return instance;
	}

	public void loadJokes(int mode, final DataLoadObserver dataLoadCallback) {
		// Any other mode leaves this empty, so the JSONObject constructor throws and the observer
		// gets onError.
		String content = "";
		try {
			if (mode == 10) {
				content = ServerApi.fetchJokeListNew();
			} else if (mode == 11
					|| mode == 12) {
				content = ServerApi.fetchJokeListNewApi();
			}
			JSONArray array;
			JSONObject object;
			List<JokeItem> jokes = new ArrayList<JokeItem>();
			JSONObject jokeObj = new JSONObject(content);
			object = jokeObj.getJSONObject("data");
			array = object.optJSONArray("joke");
			// A missing "joke" array delivers an empty list.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject jokeObject = array.optJSONObject(i);
				// Non-object entries are skipped rather than stopping the list.
				if (jokeObject != null) {
					JokeItem joke = new JokeItem();
					joke.type = jokeObject.optInt("type");
					joke.name = jokeObject.optString("name");
					joke.content = jokeObject.optString("content");
					joke.advName = jokeObject.optString("advName");
					joke.id = jokeObject.optInt("id");
					joke.url = jokeObject.optString("url");
					joke.infoType = jokeObject.optInt("infoType");
					JSONArray imgArr = jokeObject.optJSONArray("imgs");
					StringBuilder imgs = new StringBuilder();
					if (imgArr != null && imgArr.length() > 0) {
						for (int j = 0; j < imgArr.length(); j++) {
							JSONObject imgObj = imgArr.getJSONObject(j);
							if (imgObj != null) {
								imgs.append(imgObj.optString("url"));
								// Two images "a" and "b" give "a|b"; no separator follows the last
								// element.
								if (j != imgArr.length() - 1) {
									imgs.append("|");
								}
							}
						}
					}
					joke.imgs = imgs.toString();
					jokes.add(joke);
				}
			}
			dataLoadCallback.onDataLoaded(mode, jokes);
		} catch (JSONException e) {
			dataLoadCallback.onError(e.toString());
		} catch (IOException e) {
			dataLoadCallback.onError(e.toString());
		}
	}

}
