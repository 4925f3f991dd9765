package unnamed;

import java.util.List;

public interface DataLoadCallback<T> {
    /**
     * Nothing here ties count to records.size(); callers may report them separately.
     */
    void onDataLoaded(int count, List<T> records);
    void onError(String error);
}
