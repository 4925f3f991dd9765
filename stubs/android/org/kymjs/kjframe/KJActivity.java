package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the KJFrame library's base activity (not served), under the short names its
 * subclass calls: onCreate calls a() to set up the screen, b is the activity itself, and
 * a(Activity, Class) starts another screen.
 */
public abstract class KJActivity extends Activity {
    protected Activity b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = this;
        a();
    }

    /** Sets up the screen (the library's setRootView). */
    public abstract void a();

    /** Starts the given screen from the given activity (the library's showActivity). */
    public void a(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
