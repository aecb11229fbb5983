/*
 * A single static helper for releasing a stream without letting a close error escape. Only
 * IOException is caught, so a RuntimeException thrown by close still propagates to the caller.
 */
package com.dc.app.main.sns.dao.network.downloader;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream in a finally block: null is skipped and a failure to close is only logged.
 */
public class Closeables {

    public static void close(Closeable closeable) {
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
