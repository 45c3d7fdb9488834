/*
 * Moves work between the main thread and a background pool. runOnUiThread runs a task at once when
 * already on the main thread and otherwise posts it to a lazily created main-looper Handler.
 * postDelayed always posts through that Handler. runOnSubThread sends work to a lazily created
 * cached thread pool only when called from the main thread or a thread whose group is named
 * "main". Otherwise it runs the task inline on the caller's thread.
 */
package com.nd.overseas.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static Thread uiThread;
    private static volatile ExecutorService mThreadPool;
    private static volatile Handler uiHandler;

    private static boolean isMainThread() {
        Thread currentThread = Thread.currentThread();
        // Cached lazily. Any thread computes the same value, so a race here only repeats the
        // lookup.
        if(uiThread == null) {
            uiThread = Looper.getMainLooper().getThread();
        }
        return currentThread == uiThread;
    }

    private static boolean isMainThreadOrWebThread() {
        Thread currentThread = Thread.currentThread();
        if(uiThread == null) {
            uiThread = Looper.getMainLooper().getThread();
        }
        // New Java threads inherit their creator's thread group by default, so threads started
        // from the main thread also count here and have their work sent to the pool.
        return currentThread == uiThread || currentThread.getThreadGroup().getName().equals("main");
    }

    public static void runOnUiThread(Runnable task) {
        if(isMainThread()) {
            task.run();
        } else {
            if(uiHandler == null) {
                // Double-checked creation. The volatile field makes the fully built Handler
                // visible to other threads.
                synchronized(ThreadUtils.class) {
                    if(uiHandler == null) {
                        uiHandler = new Handler(Looper.getMainLooper());
                    }
                }
            }

            uiHandler.post(task);
        }

    }

    public static void postDelayed(Runnable task, long delay) {
        if(uiHandler == null) {
            synchronized(ThreadUtils.class) {
                if(uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        uiHandler.postDelayed(task, delay);
    }

    public static void runOnSubThread(Runnable task) {
        if(isMainThreadOrWebThread()) {
            if(mThreadPool == null) {
                synchronized(ThreadUtils.class) {
                    if(mThreadPool == null) {
                        mThreadPool = Executors.newCachedThreadPool();
                    }
                }
            }

            mThreadPool.execute(task);
        } else {
            // Runs synchronously, so the caller blocks until the task finishes.
            task.run();
        }

    }
}
