/*
 * Inflates a layout into the anchor's parent, filling it, and tags it. Removal happens only when
 * the view still carries that tag, so the caller must pass the same tag to both calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays a loading view (a layout) over a view, in the same parent, and takes it away again.
 */
public class LoadingViewHelper {

    public static View addLoadingView(Activity activity, View anchor, String tag, int layoutRes) {
        // Gives null when there is no anchor or its parent is not a ViewGroup; removeLoadingView
        // ignores a null view.
        if (anchor == null || !(anchor.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) anchor.getParent();
        View loading = LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        loading.setTag(tag);
        // It is added as the parent's last child, so in a parent that stacks its children it draws
        // above the anchor.
        parent.addView(loading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return loading;
    }

    public static void removeLoadingView(Context context, View loading, String tag) {
        if (loading != null && tag != null && tag.equals(loading.getTag())
                && loading.getParent() instanceof ViewGroup) {
            ((ViewGroup) loading.getParent()).removeView(loading);
        }
    }
}
