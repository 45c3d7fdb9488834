/*
 * Working replacement for the logger library com.orhanobut.logger (not served by a registry).
 * Messages are formatted String.format-style and handed to every added adapter whose isLoggable
 * answers true. Written from the project's calls; members called only.
 */
package com.orhanobut.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {
    private static final List<AndroidLogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(AndroidLogAdapter adapter) {
        adapters.add(adapter);
    }

    /** A printer whose messages carry the given tag instead of the adapter's own. */
    public static Printer t(final String tag) {
        return new Printer() {
            @Override
            public void d(String message, Object... args) {
                log(Log.DEBUG, tag, message, args);
            }
        };
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    private static void log(int priority, String tag, String message, Object... args) {
        if (adapters.isEmpty()) {
            return;
        }
        // A null message prints "null"; the real library prints a placeholder text instead.
        String text = message == null ? "null"
                : (args == null || args.length == 0) ? message : String.format(message, args);
        for (AndroidLogAdapter adapter : adapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, text);
            }
        }
    }
}
