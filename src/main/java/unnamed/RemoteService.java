package unnamed;

import android.os.IInterface;

/**
 * A bound remote service as BinderWrapper and ServiceBinding hold it: an IInterface, known by its
 * binder.
 */
public interface RemoteService extends IInterface {
}
