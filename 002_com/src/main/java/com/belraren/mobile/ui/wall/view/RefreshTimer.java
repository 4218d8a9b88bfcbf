/*
 * Runs a refresh action on a repeating three-minute timer that can be paused and resumed. schedule
 * starts a delayed RxJava completion and records its absolute deadline. When that completes, fire
 * runs the action and schedules the next interval. pause drops the pending timer but keeps the
 * deadline, so a later refreshIfDue waits only for what remains.
 */
package com.belraren.mobile.ui.wall.view;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RefreshTimer {

    public interface RefreshAction {

        void run();
    }

    public static final long REFRESH_INTERVAL_MS = 3 * 60 * 1000;
    public static final int NO_DEADLINE = -1;

    private long deadline = NO_DEADLINE;
    /**
     * While true, schedule does nothing, so timers never stack; fire and pause set it back to
     * false.
     */
    private AtomicBoolean scheduled = new AtomicBoolean(false);

    private RefreshAction action;
    private CompositeDisposable disposables;

    public RefreshTimer(RefreshAction action) {
        this.action = action;
        disposables = new CompositeDisposable();
    }

    private void fire() {
        scheduled.set(false);
        // A null action stops the cycle: nothing runs and nothing is rescheduled.
        if (action != null) {
            action.run();
            deadline = NO_DEADLINE;
            scheduleDefault();
        }
    }

    public void resume() {
        refreshIfDue(System.currentTimeMillis());
    }

    public void scheduleDefault() {
        schedule(REFRESH_INTERVAL_MS);
    }

    private void schedule(long delay) {
        if (scheduled.get()) {
            return;
        }
        scheduled.set(true);
        Completable.complete()
                .delay(delay, TimeUnit.MILLISECONDS)
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                        deadline = System.currentTimeMillis() + delay;
                    }

                    @Override
                    public void onComplete() {
                        fire();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    public void refreshIfDue(long timeInMillis) {
        // Example: with no deadline (-1) the difference is negative, so the first resume fires at
        // once. With 40,000 ms left it schedules a 40,000 ms wait.
        long delay = deadline - timeInMillis;
        if (delay < 0) {
            fire();
        } else {
            schedule(delay);
        }
    }

    public void clear() {
        disposables.clear();
    }

    public void pause() {
        disposables.clear();
        // the pending timer is gone, so resume() must be able to schedule again
        scheduled.set(false);
    }
}
