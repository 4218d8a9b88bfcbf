/*
 * Validation step in StoryPresenter's paged story request. A NullPointerException thrown inside
 * RxJava's map becomes an error signal, so the subscriber's onError runs instead of handleValue.
 */
package com.belraren.mobile.ui.club.trend;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;

import io.reactivex.functions.Function;

/**
 * Fails the stream when the response or its data is missing.
 */
public final class StoryResponseGuard implements Function<GeneralResponse<StoryInfo>, GeneralResponse<StoryInfo>> {

    /**
     * Shared single instance, since the guard holds no state.
     */
    public static final StoryResponseGuard INSTANCE = new StoryResponseGuard();

    private StoryResponseGuard() {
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
