package com.evlara.customize.core.common.net.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's fire-and-forget requests (reports) one after another off the main thread.
 */
public class RequestExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable request) {
        executor.execute(request);
    }
}
