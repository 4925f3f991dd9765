package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One row of the download centre: a DownloadDb2 row with the size on disk and, once the APK is
 * parsed, its label and icon. State is 0 connecting, 1 downloading, 2 paused, 3 finished.
 */
public class DownloadTask {
    public String apk;
    public String url;
    public String pkg;
    public String title;
    public long totalSize;
    public long downloadedSize;
    public long time;
    public int state;
    public Drawable icon;
}
