package com.belraren.mobile.ui.wall.playback.story

import com.belraren.mobile.model.video.VideoInfo

/**
 * Fixes the first RecordingStory argument at 3, where VideoAdItem uses 0.
 */
class VideoCardItem(videoInfo: VideoInfo) : RecordingStory(3, videoInfo)
