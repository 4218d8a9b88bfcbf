/*
 * Extends FutureTask so callbacks added with addListener get the outcome once the task completes:
 * onSuccess with the value, or onFailure with an ExecutionException. The listener list and the
 * notify loop share the task's monitor, so a listener added around completion is called either at
 * once or by done(), not both. Without an executor the loop runs on the completing thread while it
 * holds that monitor.
 */
package app.util;

import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * FutureTask that notifies registered callbacks once its result is available.
 */
public class ListenableFutureTask<V> extends FutureTask<V> {
    private final List<ResultCallback<V>> listeners = new LinkedList<>();
    @Nullable
    private final Object tag;
    @Nullable
    private final Executor executor;

    public ListenableFutureTask(Callable<V> callable) {
        this(callable, null);
    }

    public ListenableFutureTask(Callable<V> callable, @Nullable Object tag) {
        this(callable, tag, null);
    }

    public ListenableFutureTask(Callable<V> callable, @Nullable Object tag, @Nullable Executor executor) {
        super(callable);
        this.tag = tag;
        this.executor = executor;
    }

    public ListenableFutureTask(final V value) {
        this(value, null);
    }

    /**
     * run() executes inside the constructor, so the task is already done and every later
     * addListener calls back at once on the caller's thread.
     */
    public ListenableFutureTask(final V value, @Nullable Object tag) {
        super(new Callable<V>() {
            @Override
            public V call() throws Exception {
                return value;
            }
        });
        this.tag = tag;
        executor = null;
        run();
    }

    public synchronized void addListener(ResultCallback<V> l) {
        if (isDone()) {
            // For a done task the listener is called here, on the caller's thread even when an
            // executor was given, and it is not kept in the list.
            notifyListener(l);
        } else {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(ResultCallback<V> l) {
        listeners.remove(l);
    }

    @Override
    protected synchronized void done() {
        notifyListeners();
    }

    private void notifyListeners() {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                // The executor path takes the monitor again because done() has released it by
                // then. A listener removed before this runs is skipped.
                synchronized (ListenableFutureTask.this) {
                    for (ResultCallback<V> listener : listeners) {
                        notifyListener(listener);
                    }
                }
            }
        };
        if (executor == null) {
            notify.run();
        } else {
            executor.execute(notify);
        }
    }

    private void notifyListener(ResultCallback<V> l) {
        if (l != null) {
            try {
                // get() cannot block because this runs only after completion, so an interrupt is
                // turned into an AssertionError. A cancellation is wrapped so that onFailure still
                // receives an ExecutionException.
                l.onSuccess(get());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            } catch (ExecutionException e) {
                l.onFailure(e);
            } catch (CancellationException e) {
                l.onFailure(new ExecutionException(e));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Tasks with equal non-null tags are equal, and hashCode uses the tag to match. Without a
        // tag, identity is used.
        if (o == null || !(o instanceof ListenableFutureTask) || tag == null) {
            return super.equals(o);
        }
        return tag.equals(((ListenableFutureTask<?>) o).tag);
    }

    @Override
    public int hashCode() {
        if (tag != null) {
            return tag.hashCode();
        }

        return super.hashCode();
    }
}
