package unnamed;

import android.content.ComponentName;
import android.os.IBinder;

public final class ServiceBinding {


    private RemoteService service;
    private ComponentName componentName;

    ServiceBinding(RemoteService service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }

    /**
     * Exposes the wrapped RemoteService's binder to callers in this package.
     */
    IBinder getBinder() {
        return service.asBinder();
    }

    ComponentName getComponentName() {
        return componentName;
    }


}
