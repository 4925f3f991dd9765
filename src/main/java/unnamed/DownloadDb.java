package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The packages that ApkDownloader is downloading for the recommendations, with the notification id
 * and the name of each, so that the install receiver can credit the install and cancel its
 * notification.
 */
public class DownloadDb extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    public DownloadDb(Context context) {
        this(context, "download.db");
    }

    protected DownloadDb(Context context, String file) {
        super(context, file, null, 1);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download (pkg TEXT PRIMARY KEY, notify_id INTEGER, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(String pkg, int notifyId, String name) {
        ContentValues values = new ContentValues();
        values.put("pkg", pkg);
        values.put("notify_id", notifyId);
        values.put("name", name);
        db.insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The notification id of this package's download, or 0. */
    public int getNotifyId(String pkg) {
        Cursor c = db.query("download", new String[]{"notify_id"}, "pkg = ?", new String[]{pkg}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The name this package was downloaded under, or null. */
    public String getName(String pkg) {
        Cursor c = db.query("download", new String[]{"name"}, "pkg = ?", new String[]{pkg}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void delete(String pkg) {
        db.delete("download", "pkg = ?", new String[]{pkg});
    }

    public void clear() {
        db.delete("download", null, null);
    }
}
