package unnamed;

import android.content.Context;

/**
 * The packages downloaded from the hot recommendations and the points wall (HotDownloadHelper), kept
 * apart from DownloadDb's so that the install receiver credits them to their ad.
 */
public class AppPointDb extends DownloadDb {

    public AppPointDb(Context context) {
        super(context, "app_point.db");
    }
}
