/*
 * Runs tasks on one static fixed pool of ten threads, created on the first execute at startup or
 * after shutdown.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static ExecutorService executor;

    private static final int POOL_SIZE = 10;

    public static void shutdown() {
        try {
            if (executor == null) {
                return;
            }

            executor.shutdown();
            try {
                // Waits up to ten seconds for queued tasks, then interrupts the rest; the finally
                // block clears the pool so a later execute builds a new one.
                if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        } finally {
            executor = null;
        }
    }

    public static void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(POOL_SIZE);
        }
        executor.execute(task);
    }
}
