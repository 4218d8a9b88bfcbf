/*
 * Draws a lottery result from the server through RocketApi, running the request on the io
 * scheduler and delivering on the main thread. It returns the response's data once ResponseChecker
 * has passed it.
 */
package com.belraren.mobile.ui.rocket.wheel.lottery;

import com.belraren.mobile.model.rocket.RocketLotteryResult;
import com.belraren.mobile.ui.rocket.RocketApi;
import com.belraren.mobile.ui.video.ResponseChecker;

import app.net.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RocketLotteryRepository {

    public Single<RocketLotteryResult> fetchLotteryResult() {
        return Single.fromObservable(RetrofitClient.getRetrofit().create(RocketApi.class)
                .drawLottery())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    // This runs on the main thread, after observeOn. Any exception thrown here
                    // becomes the Single's error instead of a result.
                    ResponseChecker.checkResponse(response);
                    return response.data;
                });
    }
}
