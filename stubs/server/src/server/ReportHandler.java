package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the app reports to the backend stand-in, stored and read back (each request names its
 * device, the "device" parameter): speed tests (the history
 * by IMEI, newest first), feedback (listed per device for the feedback chat), installs of offered
 * apps (which earn the device's user the install points of data/vip.json) and game events (the
 * game list adds the reported downloads to its counts).
 */
class ReportHandler {

    static void register(final BackendServer server) {
        final Store store = server.store;
        server.route("/speed/report", new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                JSONObject report = new JSONObject().put("imei", p.get("imei"))
                        .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()))
                        .put("delay", BackendServer.intParam(p, "delay"))
                        .put("max", BackendServer.intParam(p, "max"))
                        .put("average", BackendServer.intParam(p, "average"));
                store.add("speedReports", report);
                return BackendServer.ok(report);
            }
        });
        server.route("/speed/history", new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                JSONArray mine = store.find("speedReports", "imei", p.get("imei"));
                JSONArray newestFirst = new JSONArray();
                for (int i = mine.length() - 1; i >= 0; i--) {
                    newestFirst.put(mine.get(i));
                }
                return BackendServer.ok(newestFirst);
            }
        });
        server.route("/feedback/send", new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                String content = p.get("content");
                if (content == null || content.trim().length() == 0) {
                    return BackendServer.refused("empty feedback");
                }
                JSONObject feedback = new JSONObject().put("imei", p.get("device"))
                        .put("name", p.get("name")).put("email", p.get("email"))
                        .put("content", content).put("time", System.currentTimeMillis());
                store.add("feedback", feedback);
                return BackendServer.ok(feedback);
            }
        });
        server.route("/feedback/list", new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                return BackendServer.ok(store.find("feedback", "imei", p.get("imei")));
            }
        });
        BackendServer.Route install = new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                store.add("adReports", new JSONObject(p).put("time", System.currentTimeMillis()));
                int points = ((JSONObject) server.data("vip")).getInt("installPoints");
                int balance = UserHandler.award(server, p.get("device"), points);
                return BackendServer.ok(new JSONObject().put("award", points).put("point", balance));
            }
        };
        server.route("/report/advClick", install);
        server.route("/report/platAdv", install);
        server.route("/report/game", new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                JSONObject report = new JSONObject(p).put("time", System.currentTimeMillis());
                store.add("gameReports", report);
                return BackendServer.ok(report);
            }
        });
    }
}
