package unnamed;

import android.os.IBinder;

/**
 * Wraps a service so that it is hashed and compared by its binder.
 */
public class BinderWrapper
{
    private final RemoteService service;

    private final BinderCallback callback;

    public BinderWrapper(RemoteService service)
    {

        // Construct
        this.service = service;
        this.callback = new BinderCallback()
        {
        };
    }

    public IBinder getBinder()
    {
        // Return
        return service.asBinder();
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
        return bw.getBinder().equals(service.asBinder());
    }

    @Override
    public int hashCode()
    {
        // Return
        return getBinder().hashCode();
    }
}
