package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app posted to the backend stand-in: named lists of JSON records (users, speed reports,
 * feedback, exchanges, game and ad reports), kept in memory, and in storeDir/store.json when a
 * folder is given (read back at the next start). Callers synchronize on the store while they
 * change it, then call save().
 */
public class Store {
    private final File file;
    private final JSONObject lists;

    public Store(File storeDir) throws IOException {
        file = storeDir == null ? null : new File(storeDir, "store.json");
        try {
            lists = file != null && file.isFile()
                    ? new JSONObject(new String(BackendServer.readAll(new FileInputStream(file)), "UTF-8"))
                    : new JSONObject();
        } catch (JSONException e) {
            throw new IOException("bad store " + file + ": " + e);
        }
    }

    /** The list of that name, created empty. */
    public synchronized JSONArray list(String name) throws JSONException {
        JSONArray list = lists.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            lists.put(name, list);
        }
        return list;
    }

    /** The records of the list whose field key equals value, in the order they were added. */
    public synchronized JSONArray find(String name, String key, String value) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray list = list(name);
        for (int i = 0; i < list.length(); i++) {
            if (value != null && value.equals(list.getJSONObject(i).optString(key, null))) {
                found.put(list.getJSONObject(i));
            }
        }
        return found;
    }

    public synchronized void add(String name, JSONObject record) throws JSONException, IOException {
        list(name).put(record);
        save();
    }

    public synchronized void save() throws IOException {
        if (file != null) {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(lists.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }
}
