package com.belraren.library.http.communication;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import app.log.LogUtils;

/**
 * Passes the socket.io client's java.util.logging output to LogUtils, for debugging the
 * connection.
 */
public class SocketLogger extends Handler {
    private static final String TAG = "SocketIO";

    /** Adds the handler to the "io.socket" logger, which covers the client and engine.io. */
    public static void install(SocketLogger logger) {
        Logger.getLogger("io.socket").addHandler(logger);
    }

    @Override
    public void publish(LogRecord record) {
        LogUtils.logVerbose(TAG, record.getLoggerName() + ": " + record.getMessage());
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
