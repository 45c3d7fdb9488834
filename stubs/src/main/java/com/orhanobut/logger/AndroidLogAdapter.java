/*
 * Working replacement for the logger library com.orhanobut.logger (not served by a registry): the
 * adapter that writes to android.util.Log through its format strategy; isLoggable decides whether a
 * message is written. Written from the project's calls; members called only.
 */
package com.orhanobut.logger;

public class AndroidLogAdapter {
    private final PrettyFormatStrategy formatStrategy;

    public AndroidLogAdapter(PrettyFormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
