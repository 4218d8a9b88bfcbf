/*
 * Lazily created singleton that gates video tipping on one session flag bit and forwards calls to
 * a VideoRewardApi, which is built on first use from VideoRewardApi and VideoRewardService.
 * VideoRewardFlow calls check first, then fetchRewardInfo, then tipRecording, which packs the
 * recording id and the amount into the posted JSON body.
 */
package com.belraren.mobile.ui.internal;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.arch.ApiCall;
import com.belraren.mobile.arch.RepositoryBuilder;
import com.belraren.mobile.model.internal.VideoRewardInfo;
import com.belraren.mobile.model.internal.VideoRewardedInfo;
import com.belraren.mobile.ui.login.UserSession;

public class VideoRewardManager implements ConditionChecker {
    private static VideoRewardManager instance;
    private VideoRewardApi api;

    private VideoRewardManager() {
    }

    public static VideoRewardManager getInstance() {
        if (instance == null) {
            instance = new VideoRewardManager();
        }
        return instance;
    }

    private VideoRewardApi getApi() {
        if (api == null) {
            synchronized (this) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building the api again.
                if (api == null) {
                    api = (VideoRewardApi) (new RepositoryBuilder.Builder()).setApiClass(VideoRewardApi.class)
                            .setServiceClass(VideoRewardService.class).build();
                }
            }
        }
        return api;
    }

    @Override
    public boolean check() {
        // Only the second bit of getImAdmin matters: values 2 or 3 give true, 0 or 1 give false.
        // This is a different bit from the one CommentRewardManager tests.
        return (UserSession.getInstance().getImAdmin() & 0x02) == 0x02;
    }

    public ApiCall<VideoRewardInfo> fetchRewardInfo(String recordingId) {
        return getApi().fetchRewardInfo(recordingId);
    }

    public ApiCall<VideoRewardedInfo> tipRecording(String recordingId, double amount) {
        JSONObject object = new JSONObject();
        // The resulting body is {"recording_id": recordingId, "tip_amount": amount}, with the
        // amount sent as a double.
        object.put("recording_id", recordingId);
        object.put("tip_amount", amount);
        return getApi().postTip(object);
    }
}
