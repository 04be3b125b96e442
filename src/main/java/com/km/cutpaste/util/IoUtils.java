/*
 * Closes streams without throwing; close only forwards to closeQuietly.
 */
package com.km.cutpaste.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams in finally blocks without throwing.
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        // A null stream is ignored, and an IOException from close is printed, not rethrown.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
