package com.galvano.platform.common.core;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads of the SDK, one executor per thread type. shutdown lets queued work finish; a later
 * execute starts a fresh executor, so the SDK keeps working after the first activity is gone.
 */
public class JoypleThreadManager {
    public enum EThreadType {
        DEFAULT, // downloads and other independent work, in parallel
        COMMON   // work that must run one at a time, in order
    }

    private final Map<EThreadType, ExecutorService> mExecutors = new EnumMap<>(EThreadType.class);

    public static JoypleThreadManager GetInstance() {
        return JoypleThreadManagerHolder.INSTANCE;
    }

    private static final class JoypleThreadManagerHolder {
        static final JoypleThreadManager INSTANCE = new JoypleThreadManager();
    }

    public synchronized void execute(EThreadType type, Runnable runnable) {
        ExecutorService executor = mExecutors.get(type);
        if (executor == null) {
            executor = type == EThreadType.COMMON ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool();
            mExecutors.put(type, executor);
        }
        executor.execute(runnable);
    }

    public synchronized void shutdown() {
        for (ExecutorService executor : mExecutors.values()) {
            executor.shutdown();
        }
        mExecutors.clear();
    }
}
