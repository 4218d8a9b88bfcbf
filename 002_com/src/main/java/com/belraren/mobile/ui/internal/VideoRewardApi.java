/*
 * Declares the video reward calls VideoRewardManager makes: loading reward info for one recording
 * and posting a tip as a JSON body.
 */
package com.belraren.mobile.ui.internal;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.arch.ApiCall;
import com.belraren.mobile.model.internal.VideoRewardInfo;
import com.belraren.mobile.model.internal.VideoRewardedInfo;

public interface VideoRewardApi {
    ApiCall<VideoRewardInfo> fetchRewardInfo(String recordingId);
    ApiCall<VideoRewardedInfo> postTip(JSONObject params);
}
