package com.belraren.mobile.arch;

import com.belraren.library.http.response.GeneralResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * One API call of a repository: runs on the io scheduler, answers on the main thread, checks the
 * response with GeneralResponse.validate() and hands the data on. The subscription is kept in
 * the repository's CompositeDisposable.
 */
public class ApiObservable<T> {

    private final Observable<GeneralResponse<T>> source;
    private final CompositeDisposable disposables;

    public ApiObservable(Observable<GeneralResponse<T>> source, CompositeDisposable disposables) {
        this.source = source;
        this.disposables = disposables;
    }

    public void subscribe(Consumer<T> onValue, Consumer<Throwable> onError) {
        disposables.add(source
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    response.validate();
                    onValue.accept(response.data);
                }, onError));
    }
}
