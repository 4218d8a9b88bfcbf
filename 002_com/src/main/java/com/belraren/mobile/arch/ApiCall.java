package com.belraren.mobile.arch;

import com.belraren.library.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * One request built by RepositoryBuilder: the unwrapped data of the response, delivered on the
 * main thread; a failure goes to the error callback as a code and a message.
 */
public class ApiCall<T> {

    public interface ErrorCallback {
        void onError(int errorCode, String errorMessage);
    }

    private final Observable<T> source;

    public ApiCall(Observable<T> source) {
        this.source = source;
    }

    public ApiCall<T> doOnSubscribe(Consumer<? super Disposable> onSubscribe) {
        return new ApiCall<>(source.doOnSubscribe(onSubscribe));
    }

    public Disposable subscribe(Consumer<? super T> onValue) {
        return subscribe(onValue, null);
    }

    public Disposable subscribe(Consumer<? super T> onValue, ErrorCallback onError) {
        return source.subscribe(onValue, throwable -> {
            if (onError != null) {
                ApiException exception = throwable instanceof ApiException
                        ? (ApiException) throwable : ApiException.handleException(throwable);
                onError.onError(exception.mCode, exception.message);
            }
        });
    }
}
