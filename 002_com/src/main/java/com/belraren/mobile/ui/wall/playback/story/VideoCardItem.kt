package com.belraren.mobile.ui.wall.playback.story

import com.belraren.mobile.model.video.VideoInfo

/**
 * Fixes the first RecordingStory argument at 0 (feed video card), where VideoAdItem uses 3.
 */
class VideoCardItem(videoInfo: VideoInfo) : RecordingStory(0, videoInfo)
