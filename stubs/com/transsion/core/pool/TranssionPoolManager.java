// Stand-in for the maker's com.transsion core library: TranssionPoolManager, written from its
// callers in this project. Tasks run on a shared pool of daemon background threads.
package com.transsion.core.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TranssionPoolManager {

    private static final TranssionPoolManager INSTANCE = new TranssionPoolManager();

    private final AtomicInteger threadCount = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "transsion-pool-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static TranssionPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; the task runs later on a pool thread, never on the caller's thread.
     */
    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
