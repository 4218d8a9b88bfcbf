/*
 * Adds an action listener and an enabled flag to the base parameters, and passes the four shared
 * values unchanged to BaseViewParams.
 */
package com.belraren.mobile.ui.video.base

import android.content.Context
import com.belraren.mobile.ui.video.view.VideoActionListener
import io.reactivex.disposables.CompositeDisposable

class VideoActionParams(
        context: Context,
        requestId: Int,
        identifier: String,
        disposables: CompositeDisposable,
        val actionEvent: VideoActionListener,
        val isEnabled: Boolean
) : BaseViewParams(context, requestId, identifier, disposables)
