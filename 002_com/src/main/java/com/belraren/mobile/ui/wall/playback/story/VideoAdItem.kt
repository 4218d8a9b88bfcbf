package com.belraren.mobile.ui.wall.playback.story

import com.belraren.mobile.model.video.VideoInfo

/**
 * Fixes the first RecordingStory argument at 3 (club video story), where VideoCardItem uses 0.
 */
class VideoAdItem(videoInfo: VideoInfo) : RecordingStory(3, videoInfo)
