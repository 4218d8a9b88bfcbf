/*
 * Single shared map function used by CategoryWallPresenter.fetchPage. Throwing inside RxJava's map
 * sends the error to the subscriber's onError, so handleValue never runs without data.
 */
package com.belraren.mobile.ui.club.category.wall;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.club.StoryInfo;

import io.reactivex.functions.Function;

// Rejects a response that is missing or has no data
public final class StoryResponseNullCheck implements Function {
    public static final StoryResponseNullCheck INSTANCE =
            new StoryResponseNullCheck();

    private StoryResponseNullCheck() {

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
