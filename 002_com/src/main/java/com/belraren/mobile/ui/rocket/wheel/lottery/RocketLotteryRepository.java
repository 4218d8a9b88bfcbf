package com.belraren.mobile.ui.rocket.wheel.lottery;

import com.belraren.mobile.model.rocket.RocketLotteryResult;
import com.belraren.mobile.ui.rocket.RocketApi;
import com.belraren.mobile.ui.video.ResponseChecker;

import app.net.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.q0.e.a;

public class RocketLotteryRepository {

    /**
     * Each call builds a new API instance and issues a new request. Nothing is cached between
     * calls.
     */
    public Single<RocketLotteryResult> fetchLotteryResult() {
        return Single.c(RetrofitClient.getRetrofit().create(RocketApi.class)
                .getLotteryResult())
                .b(io.reactivex.y0.b_2.b())
                .a(a.a())
                .h(response1 -> {
                    // The response is checked before its data is passed on.
                    ResponseChecker.checkResponse(response1);
                    return response1.data;
                });
    }
}
