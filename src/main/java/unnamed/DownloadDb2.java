package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table of ApkDownloader2's downloads, one row per APK name: url, total size, state (0
 * connecting, 1 downloading, 2 paused, 3 finished, -1 registered only), time of the last change
 * and package; beside it the app names read from finished APKs, by package.
 */
public class DownloadDb2 extends SQLiteOpenHelper {

    private static final String TABLE = "download";
    private static final String TABLE_NAMES = "app_name";

    private SQLiteDatabase db;

    public DownloadDb2(Context context) {
        super(context, "download2.db", null, 1);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (apk TEXT PRIMARY KEY, url TEXT, total INTEGER, state INTEGER, time INTEGER, pkg TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NAMES + " (pkg TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The row of this APK as {apk, url, total, state, time, pkg}, or null. */
    public JSONObject queryDownload(String name) {
        JSONArray rows = query("apk = ?", new String[]{name});
        return rows.length() > 0 ? rows.optJSONObject(0) : null;
    }

    public JSONObject findByName(String name) {
        return queryDownload(name);
    }

    public JSONObject findDownload(String name) {
        return queryDownload(name);
    }

    public JSONArray queryAll() {
        return query(null, null);
    }

    private JSONArray query(String where, String[] args) {
        JSONArray rows = new JSONArray();
        Cursor c = db.query(TABLE, new String[]{"apk", "url", "total", "state", "time", "pkg"}, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                row.put("apk", c.getString(0));
                row.put("url", c.getString(1));
                row.put("total", c.getLong(2));
                row.put("state", c.getInt(3));
                row.put("time", c.getLong(4));
                row.put("pkg", c.getString(5) == null ? "" : c.getString(5));
                rows.put(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return rows;
    }

    /** Writes the whole row of this APK, stamped now; an empty pkg (a resume's) keeps the row's. */
    public void saveDownload(String name, String url, long total, int state, String pkg) {
        JSONObject row = pkg == null || pkg.equals("") ? queryDownload(name) : null;
        if (row != null) {
            pkg = row.optString("pkg");
        }
        ContentValues values = new ContentValues();
        values.put("apk", name);
        values.put("url", url);
        values.put("total", total);
        values.put("state", state);
        values.put("time", System.currentTimeMillis());
        values.put("pkg", pkg);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insert(String name, String url, long total, int state, String pkg) {
        saveDownload(name, url, total, state, pkg);
    }

    public void insertDownload(String name, String url, long total, int state, String pkg) {
        saveDownload(name, url, total, state, pkg);
    }

    public void updateState(String name, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("time", System.currentTimeMillis());
        db.update(TABLE, values, "apk = ?", new String[]{name});
    }

    public void saveAppName(String pkg, String appName) {
        ContentValues values = new ContentValues();
        values.put("pkg", pkg);
        values.put("name", appName);
        db.insertWithOnConflict(TABLE_NAMES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The name saved for this package, or null. */
    public String getAppName(String pkg) {
        Cursor c = db.query(TABLE_NAMES, new String[]{"name"}, "pkg = ?", new String[]{pkg}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Removes the downloads of an installed package and its saved name. */
    public void delete(String pkg) {
        db.delete(TABLE, "pkg = ?", new String[]{pkg});
        db.delete(TABLE_NAMES, "pkg = ?", new String[]{pkg});
    }

    public void deleteTask(String apk) {
        db.delete(TABLE, "apk = ?", new String[]{apk});
    }
}
