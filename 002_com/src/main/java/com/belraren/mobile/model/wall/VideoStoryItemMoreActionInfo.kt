/*
 * Carries optional club and story ids and a video, with sheet options passed to the wall-item base
 * class.
 */
package com.belraren.mobile.model.wall

import com.belraren.mobile.model.video.VideoInfo
import com.belraren.mobile.widgets.dialog.sheet.SheetItem

class VideoStoryItemMoreActionInfo(val clubId: String?, val storyId: String?, val videoInfo: VideoInfo, options: List<SheetItem>) : WallItemMoreActionInfo(options)
