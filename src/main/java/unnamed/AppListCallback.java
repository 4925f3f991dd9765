/*
 * Single-method callback that receives a list of AppEntry objects.
 */
package unnamed;

import java.util.List;

public interface AppListCallback {
    void onAppsLoaded(List<AppEntry> appEntries);
}
