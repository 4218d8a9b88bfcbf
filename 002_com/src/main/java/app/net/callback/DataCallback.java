/*
 * Callback contract for a stream, with separate hooks for each value, completion, an error message
 * and the subscription handle.
 */
package app.net.callback;

import io.reactivex.disposables.Disposable;

public interface DataCallback<T> {
    void onValue(T response);

    void doOnComplete();

    void doOnError(String message);

    void onDisposable(Disposable disposable);
}
