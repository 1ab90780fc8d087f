package com.zero.ta.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the SDK's tasks on the main thread, where their handlers, timers and views live.
 */
public class TaskRunner {
    private static Handler handler;

    public abstract static class Task implements Runnable {
        @Override
        public abstract void run();
    }

    /**
     * Posts the task to the main thread, so that it runs after the caller returns.
     */
    public static void execute(Task task) {
        init();
        handler.post(task);
    }

    /**
     * Synchronized, so concurrent first calls create only one main-thread Handler, and every later
     * call reuses it.
     */
    public static synchronized void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static void ensureReady() {
        init();
    }

    /**
     * Only logs a warning. The caller still goes on, off the main thread.
     */
    public static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogConfig.logger.w("called off the main thread: " + Thread.currentThread().getName());
        }
    }
}
