/*
 * Shows a centered, full-width dialog of comment filters and reports the chosen filter as an
 * integer type to a listener. A click sends 0, 1 or 2 and then closes the dialog. The caller sets
 * the listener after construction, and the dialog drops it when its window detaches.
 */
package com.belraren.mobile.ui.comment

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.util.AnimationHelper
import app.util.ConfigManager
import com.belraren.shortvideo.R

class FilterCommentDialog(context: Context) : Dialog(context, R.style.MaterialDialogStyle), View.OnClickListener {

    var listener: OnFilterSelectedListener? = null

    init {
        setContentView(R.layout.dialog_filter_comment)

        applyWindowLayout()

        findViewById<View>(R.id.tv_only_club)!!.setOnClickListener(this)
        findViewById<View>(R.id.tv_see_all)!!.setOnClickListener(this)
        // The rocket option is only made visible and clickable when the config enables the rocket
        // system, so type 2 can only be sent then.
        if (ConfigManager.getInstance().isRocketSystemEnabled) {
            findViewById<View>(R.id.tv_only_rocket)!!.apply {
                visibility = View.VISIBLE
            }
                    .setOnClickListener(this)
        }
    }

    private fun applyWindowLayout() {
        window?.let { window ->
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            window.attributes = lp
        }
    }

    override fun onClick(v: View) {
        // A click judged to be a double click is ignored and leaves the dialog open.
        if (AnimationHelper.isDoubleClick()) {
            return
        }
        listener?.run {
            when (v.id) {
                R.id.tv_see_all -> {
                    onFilterSelected(0)
                }
                R.id.tv_only_club -> {
                    onFilterSelected(1)
                }
                R.id.tv_only_rocket -> {
                    onFilterSelected(2)
                }
            }

        }
        // Dismisses on every accepted click, even when no listener is set.
        dismiss()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the listener means a closed dialog no longer holds the caller.
        listener = null
    }

    interface OnFilterSelectedListener {
        fun onFilterSelected(type: Int)
    }
}
