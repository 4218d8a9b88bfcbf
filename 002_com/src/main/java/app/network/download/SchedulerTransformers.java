/*
 * Reusable RxJava transformers that move upstream work to the IO scheduler and deliver results on
 * the Android main thread.
 */
package app.network.download;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.SingleTransformer;
import io.reactivex.schedulers.Schedulers;

public class SchedulerTransformers {

    public static <T> ObservableTransformer<T, T> singleSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> tObservable) {
                // The first subscribeOn(io) wins for the source, so the request runs on IO and is
                // also disposed there. The later subscribeOn(mainThread) only decides where the
                // empty doOnSubscribe callback runs.
                return tObservable
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(@NonNull Disposable disposable) throws Exception {
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };

    }


    /**
     * Same thread split for Single sources, without the subscribe hook.
     */
    public static <T> SingleTransformer<T, T> observableSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
