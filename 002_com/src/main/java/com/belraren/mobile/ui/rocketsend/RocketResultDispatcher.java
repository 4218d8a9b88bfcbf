package com.belraren.mobile.ui.rocketsend;

import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.video.VideoInfo;

public class RocketResultDispatcher {

    public interface Listener {

        void onNoCoins();

        void onLaunchResult(RocketLaunchResult result, String recordingId);

        void onThanks(String avatarUrl);

        void onLaunchSuccess(String avatarUrl, VideoInfo videoInfo);

        void onLaunchFailed();

        void onLaunchBlocked();

        void onCooldown();
    }

    private Listener listener;

    public RocketResultDispatcher(Listener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing without a listener. result must be non-null because its status is read
     * unconditionally. Status codes not listed below are ignored.
     */
    public void dispatch(RocketLaunchResult result, VideoInfo videoInfo) {
        if (this.listener == null) {
            return;
        }
        // Without videoInfo the avatar is an empty string and the recording id is null. With
        // videoInfo, recording_author is dereferenced and must be non-null.
        String avatarUrl = videoInfo != null ? videoInfo.recording_author.avatar : "";
        String recordingId = videoInfo != null ? videoInfo.recording_id : null;

        switch(result.status) {
            case 0:
                listener.onLaunchResult(result, recordingId);
                break;
            case 1:
                listener.onLaunchSuccess(avatarUrl, videoInfo);
                break;
            case 2:
                listener.onThanks(avatarUrl);
                break;
            case 3:
                listener.onLaunchBlocked();
                break;
            case 4:
                listener.onLaunchFailed();
                break;
            case 5:
                listener.onCooldown();
                break;
            case 10:
                listener.onNoCoins();
                break;
        }
    }
}
