package com.belraren.mobile.ui.share;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.share.StatShareInfo;

import app.net.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Reports a successful share of a recording to the server, which answers with its counts.
 */
public final class ShareStats {
    interface ShareStatApi {
        @POST("/recording/{recording_id}/share")
        Single<GeneralResponse<StatShareInfo>> statShare(@Path("recording_id") String recordingId,
                                                         @Query("type") int type);
    }

    private ShareStats() {
    }

    /** Fire and forget: a failed report is dropped. */
    public static void statShare(String shareId, int type) {
        if (shareId == null || shareId.isEmpty()) {
            return;
        }
        RetrofitClient.getRetrofit().create(ShareStatApi.class)
                .statShare(shareId, type)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> { }, error -> { });
    }
}
