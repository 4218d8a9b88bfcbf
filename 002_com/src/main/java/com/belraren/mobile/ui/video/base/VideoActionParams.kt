package com.belraren.mobile.ui.video.base

import android.content.Context
import com.belraren.mobile.ui.video.view.VideoActionListener
import io.reactivex.r0.b_2

/**
 * Adds an action listener and an enabled flag to the shared base values.
 */
class VideoActionParams(
        context: Context,
        requestId: Int,
        identifier: String,
        disposables: b_2,
        val actionEvent: VideoActionListener,
        val isEnabled: Boolean
) : BaseViewParams(context, requestId, identifier, disposables)
