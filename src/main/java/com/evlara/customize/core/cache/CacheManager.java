package com.evlara.customize.core.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the icons of clicked campaigns (by icon URL, with their list position) while their
 * landing pages open.
 */
public class CacheManager {
    private static CacheManager instance;
    private final Map<String, Drawable> icons = new HashMap<String, Drawable>();
    private final Map<String, Integer> positions = new HashMap<String, Integer>();

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public synchronized void put(String url, Drawable drawable, int position) {
        icons.put(url, drawable);
        positions.put(url, position);
    }

    public synchronized void clear() {
        icons.clear();
        positions.clear();
    }
}
