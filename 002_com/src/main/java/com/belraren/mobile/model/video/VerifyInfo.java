package com.belraren.mobile.model.video;

import java.io.Serializable;

/**
 * The verify part of a club-private recording (VideoInfo.verify), as the server sends it once
 * the viewer may watch the video. The app keeps it and reads none of its fields.
 */
public class VerifyInfo implements Serializable {
}
