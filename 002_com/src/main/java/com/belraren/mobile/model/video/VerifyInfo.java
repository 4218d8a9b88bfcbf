package com.belraren.mobile.model.video;

import java.io.Serializable;

/**
 * The verify part of a club-private recording (VideoInfo.verify), as the server sends it once
 * the viewer may watch the video: one verify token per URL of the VideoInfo, sent as the
 * "verify" header when that URL is loaded (app/util/VideoCoverPreloader).
 */
public class VerifyInfo implements Serializable {
    public String dynamic_cover_url;
    public String small_static_cover_url;
    public String small_dynamic_cover_url;
    public String static_cover_url;
    public String first_static_cover_url;
    public String video_url;
}
