/*
 * Runs the place screen's network calls and reports the results to a PlaceDetailView. Each request
 * runs on the RxJava io scheduler and is observed on the Android main thread, so view callbacks
 * arrive on the UI thread. Every subscription goes into one CompositeDisposable, which dispose
 * clears; PlaceDetailFragment calls dispose in onDestroyView. PlaceDataSource builds the Retrofit
 * calls through PlaceApi.
 */
package com.belraren.mobile.ui.place;

import com.belraren.mobile.model.place.PlaceDetailInfo;
import com.belraren.mobile.ui.place.api.PlaceApi;
import com.belraren.mobile.ui.video.ResponseChecker;

import app.net.RetrofitClient;
import app.log.LogUtils;
import app.log.StringUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/*package*/class PlaceDetailPresenter {

    private static final String TAG = "PlaceDetailPresenter";

    private PlaceDetailView view;
    private CompositeDisposable disposables;

    private PlaceDataSource dataSource;

    public PlaceDetailPresenter(PlaceDetailView view) {
        this.view = view;
        this.disposables = new CompositeDisposable();
        this.dataSource = new PlaceDataSource();
    }

    /**
     * An empty id returns before anything is shown. showLoading fires from onSubscribe before the
     * request goes out, and then either showPlaceDetail or showError follows.
     */
    public void loadPlaceDetail(String placeId) {
        if (StringUtils.isEmpty(placeId))
            return;
        dataSource.fetchPlaceDetail(placeId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<PlaceDetailInfo>() {
                    @Override
                    public void onSuccess(PlaceDetailInfo ret) {
                        // Fills a missing place_id with the requested one, so that sharing in the
                        // fragment still has an id.
                        if (StringUtils.isEmpty(ret.place_id)) {
                            ret.place_id = placeId;
                        }
                        view.showPlaceDetail(ret);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        view.showLoading();
                    }
                });
    }

    /**
     * collected is the wanted new state, and it is echoed back to the view on both success and
     * failure.
     */
    public void collectPlace(boolean collected, String placeId) {
        if (StringUtils.isEmpty(placeId))
            return;
        dataSource.updateCollection(collected, placeId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onComplete() {
                        view.onCollectSucceeded(collected);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWtf(TAG, e.toString());
                        view.onCollectFailed(collected);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    public void dispose() {
        if (disposables != null) {
            // clear disposes every held subscription but keeps the container usable for later
            // requests.
            disposables.clear();
        }
    }

    class PlaceDataSource {

        /**
         * An exception from checkResponse inside map turns the Single into an error that reaches
         * onError; on success, only the response's data is passed on.
         */
        Single<PlaceDetailInfo> fetchPlaceDetail(String placeId) {
            return RetrofitClient.getRetrofit()
                    .create(PlaceApi.class)
                    .fetchPlaceDetail(placeId)
                    .map(t -> {
                        ResponseChecker.checkResponse(t);
                        return t.data;
                    });
        }

        io.reactivex.Completable updateCollection(boolean collected, String placeId) {
            PlaceApi api = RetrofitClient.getRetrofit().create(PlaceApi.class);
            // true adds the place to the user's collection and false removes it.
            if (collected) {
                return api.addCollection(placeId);
            } else {
                return api.removeCollection(placeId);
            }
        }
    }
}
