/*
 * Runs tasks on one lazily created single-thread scheduled executor, with delays in seconds unless
 * a unit is given. Each schedule method creates the executor when it is null. shutdown discards
 * the executor, so scheduling after a shutdown starts a fresh thread. All tasks share that one
 * thread and run one at a time.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

    private ScheduledExecutorService executor = null;

    public void shutdown() {
        if (executor == null) {
            return;
        }
        // shutdownNow interrupts the running task and drops queued ones; the wait that follows is
        // bounded at 10 seconds.
        executor.shutdownNow();
        try {
            boolean success = executor.awaitTermination(10, TimeUnit.SECONDS);
            if (success) {
                executor.shutdownNow();
            }
        }
        catch (InterruptedException ex) {
            executor.shutdownNow();
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
        executor = null;
    }

    public void schedule(Runnable runnable, int delay) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        executor.schedule(runnable, delay, TimeUnit.SECONDS);
    }

    public void scheduleRepeating(Runnable runnable, int delay, int interval) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        executor.scheduleAtFixedRate(runnable, delay, interval, TimeUnit.SECONDS);
    }

    public void scheduleRepeatingWithUnit(Runnable runnable, int delay, int interval, TimeUnit unit) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        executor.scheduleAtFixedRate(runnable, delay, interval, unit);
    }
}
