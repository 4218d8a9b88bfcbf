/*
 * Bridges an RxJava Observer to DataCallback hooks. Values go to onValue, and the subscription
 * goes to onDisposable and is also kept. Errors are turned into ApiException messages. After an
 * error or completion, the kept subscription is disposed.
 */
package app.net.observer;

import com.belraren.library.http.exception.ApiException;

import app.net.callback.DataCallback;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T>, DataCallback<T> {
    /**
     * Set in onSubscribe; used only by dispose below.
     */
    Disposable subscription;

    @Override
    public void onNext(@NonNull T value) {
        onValue(value);
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        subscription = disposable;
        onDisposable(disposable);
    }

    /**
     * The message from ApiException.handleException goes to doOnError before the subscription is
     * disposed.
     */
    @Override
    public void onError(@NonNull Throwable e) {
        ApiException exception = ApiException.handleException(e);
        reportError(exception.getMessage());
        dispose();
    }

    private void reportError(String message) {
        doOnError(message);
    }

    private void dispose() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * doOnComplete runs first, then the subscription is disposed if it is still active.
     */
    @Override
    public void onComplete() {
        doOnComplete();
        dispose();
    }
}
