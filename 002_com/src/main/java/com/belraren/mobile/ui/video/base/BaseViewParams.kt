package com.belraren.mobile.ui.video.base

import android.content.Context
import io.reactivex.r0.b_2

/**
 * Common constructor values that subclasses pass through unchanged.
 */
open class BaseViewParams(
        val context: Context,
        val requestId: Int,
        val identifier: String,
        val disposables: b_2)
