package unnamed;

import android.os.IBinder;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.ICustomTabsCallback;

/**
 * Wraps a custom-tabs callback so that it is hashed and compared by its binder.
 */
public class BinderWrapper
{
    private final ICustomTabsCallback callbackBinder;

    private final CustomTabsCallback callback;

    public BinderWrapper(ICustomTabsCallback callbackBinder)
    {

        // Construct
        this.callbackBinder = callbackBinder;
        this.callback = new CustomTabsCallback()
        {
        };
    }

    public IBinder getBinder()
    {
        // Return
        return callbackBinder.asBinder();
    }

    @Override
    public boolean equals(Object o)
    {
        // Check
        if (!(o instanceof BinderWrapper))
        {
            // Return
            return false;
        }

        // Cast
        BinderWrapper bw = (BinderWrapper) o;

        // Return
        return bw.getBinder().equals(callbackBinder.asBinder());
    }

    @Override
    public int hashCode()
    {
        // Return
        return getBinder().hashCode();
    }
}
