package com.belraren.mobile.arch;

import com.belraren.library.http.response.GeneralResponse;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the repositories: every request is wrapped in an ApiObservable that keeps its
 * subscription in the given CompositeDisposable.
 */
public class BaseRepository {

    protected CompositeDisposable disposable;

    public BaseRepository(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    protected <T> ApiObservable<T> request(Observable<GeneralResponse<T>> observable) {
        return new ApiObservable<>(observable, disposable);
    }
}
