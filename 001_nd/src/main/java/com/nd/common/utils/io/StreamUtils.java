package com.nd.common.utils.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet close helper for finally blocks, so a close failure cannot hide the first exception.
 */
public class StreamUtils {
    /** Closes the stream, if any, and ignores a failure. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that cannot be closed
        }
    }
}
