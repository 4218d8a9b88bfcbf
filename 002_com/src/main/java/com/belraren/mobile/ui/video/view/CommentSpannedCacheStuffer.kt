package com.belraren.mobile.ui.video.view

import android.content.Context
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer

/**
 * Draws the spanned comment text of each barrage item (nick name in bold, then the comment).
 */
class CommentSpannedCacheStuffer(val context: Context) : SpannedCacheStuffer()
