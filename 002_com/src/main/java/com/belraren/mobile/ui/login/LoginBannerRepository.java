/*
 * Fetches banners once and keeps them in a static list shared by every instance, so later calls
 * are answered from memory. loadBanners(callback) hands the cached list back synchronously when it
 * is non-empty. Otherwise it requests banners through Retrofit, registers the subscription in the
 * caller's CompositeDisposable, and on a usable result replaces the list's contents and notifies
 * the callback. Errors are swallowed, which leaves the cache empty so the next call tries again.
 */
package com.belraren.mobile.ui.login;

import com.belraren.mobile.model.login.LoginBannerData;
import com.belraren.mobile.ui.login.api.LoginApi;

import app.network.download.SchedulerTransformers;
import app.net.RetrofitClient;
import app.net.observer.SingleGeneralObserver;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LoginBannerRepository {

    /**
     * Static, so it outlives each repository and is shared by all of them; callbacks receive this
     * very list object rather than a copy.
     */
    public static final List<LoginBannerData.BannerData> BANNERS = new ArrayList<>();
    private final CompositeDisposable disposables;

    public LoginBannerRepository(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void loadBanners() {
        loadBanners(null);
    }

    public void loadBanners(BannerCallback callback) {
        if (!BANNERS.isEmpty()) {
            if (callback != null) {
                callback.onBannersLoaded(BANNERS);
            }
            return;
        }
        LoginApi api = RetrofitClient.getRetrofit().create(LoginApi.class);
        api.getBanner(5)
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<LoginBannerData>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Adding to the caller's composite lets the caller cancel the request by
                        // disposing it, after which handleValue no longer runs.
                        disposables.add(disposable);
                    }

                    @Override
                    public void handleValue(LoginBannerData value) {
                        // A null response or a null banner list leaves the cache as it was and
                        // skips the callback.
                        if (value != null && value.getBanner() != null) {
                            BANNERS.clear();
                            BANNERS.addAll(value.getBanner());
                            if (callback != null) {
                                callback.onBannersLoaded(BANNERS);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    public interface BannerCallback {
        void onBannersLoaded(List<LoginBannerData.BannerData> banners);
    }
}
