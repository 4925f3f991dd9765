package unnamed;

import android.support.v4.app.Fragment;

/** The page of a "news" channel. */
public class NewsFragmentFactory {
    public static Fragment create(String id) {
        return NewsFragment.newInstance(id);
    }
}
