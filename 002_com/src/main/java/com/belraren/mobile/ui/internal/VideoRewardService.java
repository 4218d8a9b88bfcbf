package com.belraren.mobile.ui.internal;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.internal.VideoRewardInfo;
import com.belraren.mobile.model.internal.VideoRewardedInfo;

import retrofit2.y.a;
import retrofit2.y.f_2;
import retrofit2.y.o;
import retrofit2.y.t;

public interface VideoRewardService {
    /**
     * No method in VideoRewardApi calls postVideoTag.
     */
    @o("/app/admin/video_tag")
    io.reactivex.z<GeneralResponse<String>> postVideoTag(@a JSONObject params);

    @f_2("/reward/recording")
    io.reactivex.z<GeneralResponse<VideoRewardInfo>> fetchRewardInfo(@t("recording_id") String recordingId);

    /**
     * The body is built by VideoRewardManager.tipRecording with the keys recording_id and
     * tip_amount.
     */
    @o("/app/admin/tip")
    io.reactivex.z<GeneralResponse<VideoRewardedInfo>> postTip(@a JSONObject params);
}
