/*
 * Holds one app's details in public fields and orders entries ascending by sortWeight, so sorting
 * a list puts smaller weights first.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppEntry implements Comparable{
    public static int TYPE_NORMAL = 1;
    public static int TYPE_SPECIAL = 2;

    public String category;
    public String label;
    public String description;
    public String summary;
    public String md5;
    public String path;
    public int flags;
    public String developer;
    public String version;
    public int mode = TYPE_NORMAL;
    public int uid;
    public String name;
    public Drawable icon;
    public String url;
    public int size;
    public String source;
    public int versionCode;
    public Drawable banner;
    public String tag;
    public String packageName;
    public Integer sortWeight;
    public String key;
    public float rating;
    public long installTime;

    /**
     * Uses Integer.compareTo, so weights 3 versus 7 give a negative result; both entries need a
     * non-null sortWeight, else NullPointerException.
     */
    public int compareWeight(AppEntry other) {
        return sortWeight.compareTo(other.sortWeight);
    }

    @Override
    public int compareTo(Object o) {
        // Casts to AppEntry, so comparing with any other type throws ClassCastException.
        return compareWeight((AppEntry) o);
    }
}
