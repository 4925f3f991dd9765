package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivinex.wifiplus.activity.WebQQActivity;

/**
 * Opens a page in the app's web screen (WebQQActivity) with its title; showAd asks for the
 * banner under the page, and a String stats is the event the page reports when shown.
 */
public class BrowserLauncher {

    public static void open(Context context, String title, String url, boolean showAd, Object stats) {
        Intent intent = new Intent(context, WebQQActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        intent.putExtra("TYPE", 0);
        intent.putExtra("showAd", showAd);
        if (stats instanceof String) {
            intent.putExtra("STATS", (String) stats);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
