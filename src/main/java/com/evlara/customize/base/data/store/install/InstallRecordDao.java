/*
 * Reads and appends install records in a private preferences file, holding them as one JSON array
 * under "records". Each method is synchronized on the single instance, so a read and an append do
 * not interleave.
 */
package com.evlara.customize.base.data.store.install;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the install records in the SDK's preferences, as a JSON list.
 */
public class InstallRecordDao {
    private static InstallRecordDao instance;
    private final SharedPreferences prefs;

    private InstallRecordDao(Context context) {
        // The application context keeps this long-lived singleton from holding on to a screen.
        prefs = context.getApplicationContext().getSharedPreferences("evlara_install", Context.MODE_PRIVATE);
    }

    public static synchronized InstallRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new InstallRecordDao(context);
        }
        return instance;
    }

    public synchronized List<InstallRecord> getAll() {
        List<InstallRecord> records = new ArrayList<InstallRecord>();
        try {
            // A missing key reads as "[]", giving an empty list.
            JSONArray array = new JSONArray(prefs.getString("records", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                InstallRecord record = new InstallRecord();
                record.setPkgName(json.optString("pkg", null));
                record.setTitle(json.optString("title", null));
                record.setId(json.optString("id", null));
                records.add(record);
            }
        } catch (Exception ignored) {
        }
        return records;
    }

    public synchronized boolean contains(InstallRecord record) {
        // Matches by InstallRecord.equals, so package and id; the title is ignored.
        return getAll().contains(record);
    }

    public synchronized void insert(InstallRecord record) {
        try {
            JSONArray array = new JSONArray(prefs.getString("records", "[]"));
            JSONObject json = new JSONObject();
            // org.json drops a key put with a null value, so a null field is not stored and reads
            // back as null.
            json.put("pkg", record.getPkgName());
            json.put("title", record.getTitle());
            json.put("id", record.getId());
            array.put(json);
            prefs.edit().putString("records", array.toString()).apply();
        } catch (Exception ignored) {
        }
    }
}
