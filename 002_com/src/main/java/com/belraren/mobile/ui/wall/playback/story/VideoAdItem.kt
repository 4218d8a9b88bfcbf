package com.belraren.mobile.ui.wall.playback.story

import com.belraren.mobile.model.video.VideoInfo

/**
 * Fixes the first RecordingStory argument at 0, where VideoCardItem uses 3.
 */
class VideoAdItem(videoInfo: VideoInfo) : RecordingStory(0, videoInfo)
