package com.belraren.mobile.model.wall

import com.belraren.mobile.widgets.dialog.sheet.SheetItem

/**
 * An announcement story with the club it belongs to and its text (passed to the editor).
 */
class AnnouncementStoryItemMoreActionInfo(val clubId: String?, val storyId: String?, val announcement: String?, options: List<SheetItem>) : WallItemMoreActionInfo(options)
