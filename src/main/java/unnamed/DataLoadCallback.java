package unnamed;

import java.util.List;

public interface DataLoadCallback<T> {
    /**
     * mode is the load's mode as the caller passed it to the loader, handed back with its records.
     */
    void onDataLoaded(int mode, List<T> records);
    void onError(String error);
}
