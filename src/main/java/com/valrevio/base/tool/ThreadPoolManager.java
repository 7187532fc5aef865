package com.valrevio.base.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理: two pools shared by the whole app, each created on first use.
 */
public class ThreadPoolManager {

    private static volatile ThreadPoolManager instance;

    private ExecutorService sharedCachedThreadExecutorService;
    private ExecutorService sharedSingleThreadExecutorService;

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * Grows a thread per waiting task and reuses idle ones; tasks run in parallel.
     */
    public synchronized ExecutorService getSharedCachedThreadExecutorService() {
        if (sharedCachedThreadExecutorService == null || sharedCachedThreadExecutorService.isShutdown()) {
            sharedCachedThreadExecutorService = Executors.newCachedThreadPool(new PoolThreadFactory("shared-cached"));
        }
        return sharedCachedThreadExecutorService;
    }

    /**
     * One worker thread: tasks run one after another in the order they were submitted.
     */
    public synchronized ExecutorService getSharedSingleThreadExecutorService() {
        if (sharedSingleThreadExecutorService == null || sharedSingleThreadExecutorService.isShutdown()) {
            sharedSingleThreadExecutorService = Executors.newSingleThreadExecutor(new PoolThreadFactory("shared-single"));
        }
        return sharedSingleThreadExecutorService;
    }

    /**
     * Named daemon threads, so an idle pool never keeps the process from ending.
     */
    private static class PoolThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        PoolThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    }
}
