package unnamed;

import java.util.List;

public interface DataLoadObserver<T> {
    /**
     * Same shape as DataLoadCallback, but a distinct type and not interchangeable.
     */
    void onDataLoaded(int count, List<T> records);
    void onError(String error);
}
