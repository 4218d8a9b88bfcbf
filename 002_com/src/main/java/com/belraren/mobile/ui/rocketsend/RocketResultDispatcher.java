/*
 * Routes a launch result to exactly one listener callback chosen by its numeric status, passing
 * the avatar url or the recording id taken from the video where the callback needs them.
 */
package com.belraren.mobile.ui.rocketsend;

import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.video.VideoInfo;

public class RocketResultDispatcher {

    /**
     * One callback per launch status (RocketLaunchResult.STATUS_*).
     */
    public interface Listener {

        void onLaunchSuccess(RocketLaunchResult result, String recordingId);

        void onBindMobile(String avatarUrl, VideoInfo videoInfo);

        void onTaiwanLimited(String avatarUrl);

        void onNotEnough();

        void onSentToAuthor();

        void onAlreadySent();

        void onUnknownError();
    }

    /**
     * May be null, and then dispatch does nothing.
     */
    private Listener listener;

    public RocketResultDispatcher(Listener listener) {
        this.listener = listener;
    }

    public void dispatch(RocketLaunchResult result, VideoInfo videoInfo) {
        if (this.listener == null) {
            return;
        }
        // Without a video the avatar is an empty string and the recording id is null, and these
        // defaults reach onBindMobile, onTaiwanLimited and onLaunchSuccess.
        String avatarUrl = videoInfo != null ? videoInfo.recording_author.avatar : "";
        String recordingId = videoInfo != null ? videoInfo.recording_id : null;

        // Statuses 0 to 5 and 10 each map to one callback, and any other value calls nothing.
        switch(result.status) {
            case 0:
                listener.onLaunchSuccess(result, recordingId);
                break;
            case 1:
                listener.onBindMobile(avatarUrl, videoInfo);
                break;
            case 2:
                listener.onTaiwanLimited(avatarUrl);
                break;
            case 3:
                listener.onNotEnough();
                break;
            case 4:
                listener.onSentToAuthor();
                break;
            case 5:
                listener.onAlreadySent();
                break;
            case 10:
                listener.onUnknownError();
                break;
        }
    }
}
