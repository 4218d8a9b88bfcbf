/*
 * Observer of GeneralResponse streams. Each response is passed to onResponse, which
 * GeneralDataCallback declares. Errors become ApiException messages for doOnError, and completion
 * calls doOnComplete. onDisposable is empty by default, so the subscription is not kept.
 */
package app.net.observer;

import com.belraren.library.http.exception.ApiException;
import com.belraren.library.http.response.GeneralResponse;

import app.net.callback.GeneralDataCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class GeneralObserver<T> implements Observer<GeneralResponse<T>>, GeneralDataCallback<T> {

    @Override
    public void onNext(GeneralResponse<T> response) {
        onResponse(response);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        onDisposable(disposable);
    }

    /**
     * Only the message of the converted exception reaches subclasses; the Throwable itself is not
     * passed on.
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

    /**
     * Empty default; subclasses that need to cancel must override this and keep the Disposable.
     */
    @Override
    public void onDisposable(Disposable disposable) {

    }
}
