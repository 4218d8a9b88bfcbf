/*
 * Same null checks as StoryResponseGuard, used by StoryPresenter.refreshItems for its page-1
 * reload. A NullPointerException thrown inside RxJava's map reaches the subscriber's onError.
 */
package com.belraren.mobile.ui.club.trend;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;

import io.reactivex.functions.Function;

/**
 * Fails the stream when the response or its data is missing.
 */
public final class TrendResponseGuard implements Function<GeneralResponse<StoryInfo>, GeneralResponse<StoryInfo>> {

    /**
     * Stateless, so one shared instance serves every request.
     */
    public static final TrendResponseGuard INSTANCE = new TrendResponseGuard();

    private TrendResponseGuard() {
    }

    @Override
    public GeneralResponse<StoryInfo> apply(GeneralResponse<StoryInfo> response) throws Exception {
        if (response == null) {
            throw new NullPointerException();
        }
        if (response.data == null) {
            throw new NullPointerException();
        }
        return response;
    }
}
