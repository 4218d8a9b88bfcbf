/*
 * Narrows BaseObserver to two hooks: values go to handleValue and error messages to notifyError.
 * Completion and subscription callbacks do nothing.
 */
package app.net.observer;

import io.reactivex.disposables.Disposable;

public abstract class ValueObserver<T> extends BaseObserver<T> {
    @Override
    public void onValue(T response) {
        handleValue(response);
    }

    protected abstract void handleValue(T data);

    @Override
    public void doOnError(String message) {
        notifyError(message);
    }

    protected abstract void notifyError(String message);

    @Override
    public void onDisposable(Disposable disposable) {

    }

    @Override
    public void doOnComplete() {

    }
}
