package com.belraren.library.logger;

import android.os.Handler;
import android.os.HandlerThread;

import app.config.StorageConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends lines to a file in StorageConfig's log directory, on a background thread. Lines are
 * dropped while the log directory does not exist yet.
 */
public class FileLogStrategy implements LogStrategy {
    private static Handler writeHandler;

    private final String fileName;

    public FileLogStrategy(String fileName) {
        this.fileName = fileName;
    }

    private static synchronized Handler handler() {
        if (writeHandler == null) {
            HandlerThread thread = new HandlerThread("FileLogStrategy");
            thread.start();
            writeHandler = new Handler(thread.getLooper());
        }
        return writeHandler;
    }

    @Override
    public void log(int priority, String tag, final String message) {
        handler().post(() -> write(message));
    }

    /** The file lines go to, or null while there is no log directory. */
    public File getFile() {
        File dir = StorageConfig.getInstance().getLogDir();
        return dir == null ? null : new File(dir, fileName);
    }

    private void write(String message) {
        File file = getFile();
        if (file == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.append(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
