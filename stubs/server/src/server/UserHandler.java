package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Points and VIP levels of the backend stand-in. Each device (IMEI) gets a user with the welcome
 * points of data/vip.json at its first VIP request or reported install ("sign" is true on the
 * reply to its first VIP request); installs reported by the offer walls add points; upgrading a
 * level and exchanging phone credit spend them, and fail without enough. The level costs and the
 * credit activities are in vip.json.
 */
class UserHandler {

    static void register(final BackendServer server) {
        final Store store = server.store;
        server.route("/vip/get", new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                JSONObject vip = (JSONObject) server.data("vip");
                boolean welcome;
                JSONObject user;
                synchronized (store) {
                    user = findUser(store, "imei", p.get("imei"));
                    if (user == null) {
                        user = newUser(store, p.get("imei"), vip);
                    }
                    // the welcome gift is shown at the user's first VIP visit
                    welcome = !user.optBoolean("welcomed");
                    user.put("welcomed", true);
                    store.save();
                }
                JSONArray activities = vip.getJSONArray("activities");
                for (int i = 0; i < activities.length(); i++) {
                    JSONObject a = activities.getJSONObject(i);
                    a.put("currentNum", remaining(store, a));
                }
                JSONObject info = new JSONObject().put("sign", welcome)
                        .put("user", new JSONObject().put("userId", user.getLong("userId"))
                                .put("vipLevel", user.getInt("vipLevel"))
                                .put("point", user.getInt("point")))
                        .put("vipLevels", vip.getJSONArray("levelPoints"))
                        .put("vipPicUrls", vip.getJSONArray("levelPictures"))
                        .put("currentTime", System.currentTimeMillis())
                        .put("activities", activities);
                return BackendServer.ok(new JSONArray().put(info));
            }
        });
        server.route("/vip/levelUp", new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                JSONArray costs = ((JSONObject) server.data("vip")).getJSONArray("levelPoints");
                int level = BackendServer.intParam(p, "level");
                if (level < 1 || level >= costs.length()) {
                    return BackendServer.refused("no such level: " + level);
                }
                synchronized (store) {
                    JSONObject user = findUser(store, "userId", p.get("userId"));
                    if (user == null) {
                        return BackendServer.refused("no such user");
                    }
                    // 1 upgraded, 2 already at or above that level, 3 too few points
                    int code = 1;
                    if (user.getInt("vipLevel") >= level) {
                        code = 2;
                    } else if (user.getInt("point") < costs.getInt(level)) {
                        code = 3;
                    } else {
                        user.put("vipLevel", level).put("point", user.getInt("point") - costs.getInt(level));
                        store.save();
                    }
                    return BackendServer.ok(new JSONArray().put(user.getInt("point")))
                            .put("RESULT_CODE", code);
                }
            }
        });
        server.route("/vip/goods", new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                JSONObject activity = findActivity(server, p);
                if (activity == null) {
                    return BackendServer.refused("no such activity");
                }
                return BackendServer.ok(new JSONArray().put(activity.getInt("activityId"))
                        .put(remaining(store, activity)));
            }
        });
        server.route("/vip/exchange", new BackendServer.Route() {
            @Override
            JSONObject handle(Map<String, String> p) throws Exception {
                JSONObject activity = findActivity(server, p);
                if (activity == null) {
                    return BackendServer.refused("no such activity");
                }
                synchronized (store) {
                    JSONObject user = findUser(store, "userId", p.get("userId"));
                    if (user == null) {
                        return BackendServer.refused("no such user");
                    }
                    // msg 1 exchanged (data: remaining slots, points left), 2 sold out, 3 too few points
                    int left = remaining(store, activity);
                    int msg = 1;
                    if (left <= 0) {
                        msg = 2;
                    } else if (user.getInt("point") < activity.getInt("point")) {
                        msg = 3;
                    } else {
                        user.put("point", user.getInt("point") - activity.getInt("point"));
                        store.add("exchanges", new JSONObject().put("userId", user.getLong("userId"))
                                .put("activityId", String.valueOf(activity.getInt("activityId")))
                                .put("fare", activity.getInt("fare")).put("phone", p.get("phone"))
                                .put("time", System.currentTimeMillis()));
                        left--;
                    }
                    return BackendServer.ok(new JSONArray().put(left).put(user.getInt("point")))
                            .put("msg", msg);
                }
            }
        });
    }

    /** Adds points to the user of this device (made if new); gives the new balance. */
    static int award(BackendServer server, String imei, int points) throws Exception {
        Store store = server.store;
        synchronized (store) {
            JSONObject user = findUser(store, "imei", imei);
            if (user == null) {
                user = newUser(store, imei, (JSONObject) server.data("vip"));
            }
            user.put("point", user.getInt("point") + points);
            store.save();
            return user.getInt("point");
        }
    }

    private static JSONObject findUser(Store store, String key, String value) throws Exception {
        JSONArray found = store.find("users", key, value);
        return found.length() > 0 ? found.getJSONObject(0) : null;
    }

    private static JSONObject newUser(Store store, String imei, JSONObject vip) throws Exception {
        JSONObject user = new JSONObject().put("imei", imei == null ? "" : imei)
                .put("userId", String.valueOf(store.list("users").length() + 1))
                .put("vipLevel", 0).put("point", vip.getInt("newUserPoints"));
        store.add("users", user);
        return user;
    }

    private static JSONObject findActivity(BackendServer server, Map<String, String> p) throws Exception {
        JSONArray activities = ((JSONObject) server.data("vip")).getJSONArray("activities");
        for (int i = 0; i < activities.length(); i++) {
            if (String.valueOf(activities.getJSONObject(i).getInt("activityId")).equals(p.get("activityId"))) {
                return activities.getJSONObject(i);
            }
        }
        return null;
    }

    /** The activity's slots (totalNum) less the exchanges made. */
    private static int remaining(Store store, JSONObject activity) throws Exception {
        return activity.getInt("totalNum")
                - store.find("exchanges", "activityId", String.valueOf(activity.getInt("activityId"))).length();
    }
}
