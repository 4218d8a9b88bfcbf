package com.belraren.mobile.ui.place;

import com.belraren.mobile.model.place.PlaceDetailInfo;
import com.belraren.mobile.ui.place.api.PlaceApi;
import com.belraren.mobile.ui.video.ResponseChecker;

import app.net.RetrofitClient;
import app.log.LogUtils;
import app.log.StringUtils;

import io.reactivex.i0;
import io.reactivex.l0;
import io.reactivex.r0.b_2;
import io.reactivex.r0.c_2;

/*package*/class PlaceDetailPresenter {

    private static final String TAG = "w";

    private PlaceDetailView view;
    private b_2 disposables;

    private PlaceDataSource dataSource;

    public PlaceDetailPresenter(PlaceDetailView view) {
        this.view = view;
        this.disposables = new b_2();
        this.dataSource = new PlaceDataSource();
    }

    /**
     * With an empty id nothing is requested and the loader is never shown.
     */
    public void loadPlaceDetail(String placeId) {
        if (StringUtils.isEmpty(placeId))
            return;
        dataSource.fetchPlaceDetail(placeId)
                .b(io.reactivex.y0.b_2.b())
                .a(io.reactivex.q0.e.a.a())
                .a(new l0<PlaceDetailInfo>() {
                    @Override
                    public void onSuccess(PlaceDetailInfo ret) {
                        // The server may omit place_id. The requested id is used instead so later
                        // sharing has one.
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
                    public void onSubscribe(c_2 d) {
                        disposables.b(d);
                        // The loader appears as soon as the request is subscribed. showPlaceDetail
                        // or showError hides it.
                        view.showLoading();
                    }
                });
    }

    /**
     * collected is the desired new state. It is handed back unchanged to both callbacks.
     */
    public void collectPlace(boolean collected, String placeId) {
        if (StringUtils.isEmpty(placeId))
            return;
        dataSource.updateCollection(collected, placeId)
                .b(io.reactivex.y0.b_2.b())
                .a(io.reactivex.q0.e.a.a())
                .a(new io.reactivex.d_2() {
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
                    public void onSubscribe(c_2 d) {
                        disposables.b(d);
                    }
                });
    }

    public void dispose() {
        if (disposables != null) {
            disposables.a();
        }
    }

    /**
     * Inner class that builds the place API calls.
     */
    class PlaceDataSource {

        i0<PlaceDetailInfo> fetchPlaceDetail(String placeId) {
            return RetrofitClient.getRetrofit()
                    .a(PlaceApi.class)
                    .fetchPlaceDetail(placeId)
                    .h(t -> {
                        ResponseChecker.checkResponse(t);
                        return t.data;
                    });
        }

        io.reactivex.a updateCollection(boolean collected, String placeId) {
            PlaceApi api = RetrofitClient.getRetrofit().a(PlaceApi.class);
            // true adds the place to collections, false removes it.
            if (collected) {
                return api.addCollection(placeId);
            } else {
                return api.removeCollection(placeId);
            }
        }
    }
}
