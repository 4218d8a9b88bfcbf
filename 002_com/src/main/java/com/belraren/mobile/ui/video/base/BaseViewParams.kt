/*
 * Open holder of a context, request id, identifier and disposables, extended by VideoActionParams.
 */
package com.belraren.mobile.ui.video.base

import android.content.Context
import io.reactivex.disposables.CompositeDisposable

open class BaseViewParams(
        val context: Context,
        val requestId: Int,
        val identifier: String,
        val disposables: CompositeDisposable)
