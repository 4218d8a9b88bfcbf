package app.network.download;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.e_2;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.p0;
import io.reactivex.schedulers.Schedulers;

public class SchedulerTransformers {

    /**
     * Used by RetrofitClient.download, so every download stream gets the same scheduler setup.
     */
    public static <T> ObservableTransformer<T, T> singleSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> tObservable) {
                return tObservable
                        .c(Schedulers.b())
                        .f(Schedulers.b())
                        .g(new Consumer<Disposable>() {
                            @Override
                            public void accept(@e_2 Disposable disposable) throws Exception {
                            }
                        })
                        .c(AndroidSchedulers.mainThread())
                        .a(AndroidSchedulers.mainThread());
            }
        };

    }


    public static <T> p0<T, T> observableSchedulers() {
        return upstream -> upstream.b(Schedulers.b()).a(AndroidSchedulers.mainThread());
    }
}
