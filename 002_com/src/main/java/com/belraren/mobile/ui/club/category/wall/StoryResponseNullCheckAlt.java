/*
 * Performs the same check as StoryResponseNullCheck but is used by
 * CategoryWallPresenter.refreshItems. A null response or null data becomes a NullPointerException
 * that reaches the subscriber's onError.
 */
package com.belraren.mobile.ui.club.category.wall;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;

import io.reactivex.functions.Function;

// Rejects a response that is missing or has no data
public final class StoryResponseNullCheckAlt implements Function {
    public static final StoryResponseNullCheckAlt INSTANCE =
            new StoryResponseNullCheckAlt();

    private StoryResponseNullCheckAlt() {

    }
    @Override
    public final Object apply(Object it) throws Exception {
        GeneralResponse<StoryInfo> response = (GeneralResponse<StoryInfo>) it;
        if (response == null || response.data == null) {
            throw new NullPointerException();
        }
        return response;
    }
}
