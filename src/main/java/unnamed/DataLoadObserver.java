/*
 * Generic callback: onDataLoaded gets a mode and records, onError a message.
 */
package unnamed;

import java.util.List;

public interface DataLoadObserver<T> {
    void onDataLoaded(int mode, List<T> records);
    void onError(String error);
}
