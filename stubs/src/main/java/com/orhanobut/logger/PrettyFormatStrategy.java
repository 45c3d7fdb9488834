/*
 * Working replacement for the logger library com.orhanobut.logger (not served by a registry): the
 * format of a written message (tag, thread name, calling methods). Written from the project's calls;
 * members called only.
 */
package com.orhanobut.logger;

import android.util.Log;

public class PrettyFormatStrategy {
    private final String tag;
    private final boolean showThreadInfo;
    private final int methodCount;

    private PrettyFormatStrategy(Builder builder) {
        tag = builder.tag;
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Unlike the library, which frames messages in box-drawing borders and splits long ones into
     * chunks, this stub writes the thread line, call sites and message as one plain Log.println
     * entry.
     */
    void log(int priority, String onceOnlyTag, String message) {
        String logTag = onceOnlyTag == null || onceOnlyTag.isEmpty() ? tag : tag + "-" + onceOnlyTag;
        StringBuilder text = new StringBuilder();
        if (showThreadInfo) {
            text.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int shown = 0;
        for (StackTraceElement element : trace) {
            if (shown >= methodCount) {
                break;
            }
            String cls = element.getClassName();
            if (cls.startsWith("com.orhanobut.logger.") || cls.startsWith("java.lang.Thread")
                    || cls.startsWith("dalvik.")) {
                continue;
            }
            text.append(element.getClassName()).append('.').append(element.getMethodName())
                    .append(" (").append(element.getFileName()).append(':')
                    .append(element.getLineNumber()).append(")\n");
            shown++;
        }
        text.append(message);
        Log.println(priority, logTag, text.toString());
    }

    public static class Builder {
        private String tag = "PRETTY_LOGGER";
        private boolean showThreadInfo = true;
        private int methodCount = 2;

        private Builder() {
        }

        public Builder showThreadInfo(boolean value) {
            showThreadInfo = value;
            return this;
        }

        public Builder methodCount(int value) {
            methodCount = value;
            return this;
        }

        public Builder tag(String value) {
            tag = value;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
