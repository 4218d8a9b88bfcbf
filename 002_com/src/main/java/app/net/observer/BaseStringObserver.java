/*
 * Observer of String values that forwards each event to DataCallback hooks. Errors become
 * ApiException messages. Unlike BaseObserver, it keeps no Disposable and disposes nothing itself.
 */
package app.net.observer;

import com.belraren.library.http.exception.ApiException;

import app.net.callback.DataCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseStringObserver implements Observer<String>, DataCallback<String> {

    @Override
    public void onNext(String o) {
        onValue(o);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        onDisposable(disposable);
    }

    /**
     * Errors reach doOnError as ApiException.handleException's message field.
     */
    @Override
    public void onError(Throwable e) {
        ApiException exception = ApiException.handleException(e);
        reportError(exception.message);
    }


    private void reportError(String message) {
        doOnError(message);
    }

    @Override
    public void onComplete() {
        doOnComplete();
    }
}
