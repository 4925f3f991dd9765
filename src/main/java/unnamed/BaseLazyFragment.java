package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the surfing channels: a support Fragment that loads its data only once its view exists
 * and it is the page the user sees (the pager tells it through setUserVisibleHint).
 */
public abstract class BaseLazyFragment extends Fragment {

    protected View rootView;
    protected boolean isViewCreated;
    protected boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (getActivity() != null) {
                onUserVisible();
            }
            lazyLoad();
        } else {
            onHidden();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page shown first was made visible before it was attached.
        if (isVisibleToUser) {
            onUserVisible();
        }
    }

    /** Called each time the page becomes visible. */
    protected void onUserVisible() {
    }

    /** Called each time the page is left. */
    protected void onHidden() {
    }

    /** Loads the page's data; each subclass checks isViewCreated and isVisibleToUser itself. */
    protected abstract void lazyLoad();
}
