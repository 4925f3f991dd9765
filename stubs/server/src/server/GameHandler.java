package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game centre's list (data/games.json), each game's showCount raised by the downloads
 * (op 2) that the app reported for it.
 */
class GameHandler extends BackendServer.Route {
    private final BackendServer server;

    GameHandler(BackendServer server) {
        this.server = server;
    }

    @Override
    JSONObject handle(Map<String, String> p) throws Exception {
        JSONObject data = (JSONObject) server.data("games");
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            JSONArray reports = server.store.find("gameReports", "id", String.valueOf(game.optLong("id")));
            int downloads = 0;
            for (int j = 0; j < reports.length(); j++) {
                if ("2".equals(reports.getJSONObject(j).optString("op"))) {
                    downloads++;
                }
            }
            game.put("showCount", game.optLong("showCount") + downloads);
        }
        return BackendServer.ok(data);
    }
}
