package com.rennotia.industry.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background executors of the library. Disk IO is one thread, so queued work runs in order.
 */
public final class IndustrySensorExecutors {
    private static final IndustrySensorExecutors INSTANCE = new IndustrySensorExecutors();
    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public static IndustrySensorExecutors getInstance() {
        return INSTANCE;
    }

    public Executor getDiskIO() {
        return diskIO;
    }
}
