package com.evlara.customize.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View ids for views built in code, unique in the process and below the range aapt gives to
 * resource ids.
 */
public class IdGenerator {
    private static final AtomicInteger next = new AtomicInteger(0x00E00000);

    public static int nextId() {
        return next.incrementAndGet();
    }

    public static int generateViewId() {
        return nextId();
    }
}
