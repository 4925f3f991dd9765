/*
 * Pairs a Custom Tabs callback with a component name. Both are set once by the package-private
 * constructor and exposed to callers in this package.
 */
package unnamed;

import android.content.ComponentName;
import android.os.IBinder;
import android.support.customtabs.ICustomTabsCallback;

public final class ServiceBinding {


    private ICustomTabsCallback callback;
    private ComponentName componentName;

    ServiceBinding(ICustomTabsCallback callback, ComponentName componentName) {
        this.callback = callback;
        this.componentName = componentName;
    }

    /**
     * Exposes the wrapped callback's binder to callers in this package.
     */
    IBinder getBinder() {
        return callback.asBinder();
    }

    ComponentName getComponentName() {
        return componentName;
    }


}
