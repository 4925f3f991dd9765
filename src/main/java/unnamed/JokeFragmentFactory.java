package unnamed;

import android.support.v4.app.Fragment;

/** The page of a "joke" channel. */
public class JokeFragmentFactory {
    public static Fragment create(String id) {
        return JokeFragment.newInstance(id);
    }
}
