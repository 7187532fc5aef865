package com.valrevio.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background threads.
 */
public class ExecutorHelper {

    private static ExecutorService singleExecutorService;

    private ExecutorHelper() {
    }

    /**
     * One background thread shared by its users, so their work runs one piece at a time, in the
     * order it was handed in. The thread has the background priority and does not keep the process
     * alive.
     */
    public static synchronized ExecutorService getSingleExecutorService() {
        if (singleExecutorService == null || singleExecutorService.isShutdown()) {
            singleExecutorService = Executors.newSingleThreadExecutor(newThreadFactory("single-executor"));
        }
        return singleExecutorService;
    }

    /**
     * Daemon threads named prefix-1, prefix-2, ... with the background priority.
     */
    static ThreadFactory newThreadFactory(final String prefix) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(final Runnable r) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, prefix + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
