/*
 * Keeps in-flight requests keyed by the hashCode of their cancel tag, so that a later call with
 * the same tag can cancel the earlier request.
 */
package com.evlara.customize.http.request;

import android.util.SparseArray;

import com.evlara.customize.core.common.util.StringUtils;
import com.evlara.customize.core.common.net.http.model.HttpRequest;

public class RequestRegistry {
    public static SparseArray pendingRequests;

    private static void putById(int id, HttpRequest request) {
        // Both methods lock on the interned literal "sync", so they share one monitor.
        synchronized ("sync") {
            if (pendingRequests == null) {
                pendingRequests = new SparseArray();
            }
            // Registering the same tag again replaces the earlier request under that key.
            pendingRequests.put(id, request);
        }
    }

    public static void cancel(String cancelTag) {
        if (!(pendingRequests == null || pendingRequests.size() == 0 || StringUtils.isEmpty(cancelTag))) {
            synchronized ("sync") {
                HttpRequest connection = (HttpRequest) pendingRequests.get(cancelTag.hashCode());
                if (connection != null) {
                    connection.cancel();
                }
            }
        }
    }

    public static void register(String tag, HttpRequest connection) {
        if (tag != null) {
            putById(tag.hashCode(), connection);
        }
    }
}
