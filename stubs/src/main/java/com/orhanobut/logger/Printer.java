/*
 * Working replacement for the logger library com.orhanobut.logger (not served by a registry): the
 * printer that Logger.t(tag) hands back. Written from the project's calls; members called only.
 */
package com.orhanobut.logger;

public interface Printer {
    void d(String message, Object... args);
}
