/*
 * Pairs a video with the sheet options handed to the wall-item base class.
 */
package com.belraren.mobile.model.wall

import com.belraren.mobile.model.video.VideoInfo
import com.belraren.mobile.widgets.dialog.sheet.SheetItem

class FeedItemMoreActionInfo(val videoInfo: VideoInfo, options: List<SheetItem>) : WallItemMoreActionInfo(options)
