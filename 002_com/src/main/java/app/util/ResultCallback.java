/*
 * Generic two-way callback: it receives a result on success, or an ExecutionException on failure.
 */
package app.util;

import java.util.concurrent.ExecutionException;

public interface ResultCallback<V> {
    void onSuccess(V result);

    void onFailure(ExecutionException exception);
}
