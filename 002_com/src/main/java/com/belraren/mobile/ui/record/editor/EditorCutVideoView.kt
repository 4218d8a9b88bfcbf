package com.belraren.mobile.ui.record.editor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.belraren.mobile.model.record.DraftInfo
import com.belraren.mobile.ui.record.model.MentionUser

/**
 * The cut panel of the video editor: the part of the clip that is kept (startTime..endTime, ms).
 * It starts as the whole clip; a draft brings back its cut; confirming reports the range.
 */
class EditorCutVideoView : FrameLayout, EditorPanel {

    interface CutRangeListener {
        fun onCutRangeChanged(startTime: Long, endTime: Long)
    }

    override val mEditorMode: EditorMode = EditorMode.CUT

    private var subViewListener: EditorPanelListener? = null
    private var cutListener: CutRangeListener? = null
    private var duration = 0L
    var startTime = 0L
        private set
    var endTime = 0L
        private set

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setCutVideoListener(listener: CutRangeListener?) {
        cutListener = listener
    }

    /** Sets the kept range, clamped to the clip. */
    fun setCutRange(start: Long, end: Long) {
        startTime = start.coerceIn(0, maxOf(duration, 0))
        endTime = end.coerceIn(startTime, maxOf(duration, startTime))
        subViewListener?.onCutRangeChanged(true, startTime, endTime)
    }

    override fun setOnSubViewListener(listener: EditorPanelListener) {
        subViewListener = listener
    }

    override fun show() {
        visibility = View.VISIBLE
        subViewListener?.onVisibilityChanged(View.GONE)
    }

    override fun hide() {
        visibility = View.GONE
        subViewListener?.onVisibilityChanged(View.VISIBLE)
    }

    override fun handleBack(): Boolean {
        if (!isShowing()) return false
        cancel()
        return true
    }

    override fun cancel() {
        hide()
    }

    override fun confirm() {
        cutListener?.onCutRangeChanged(startTime, endTime)
        hide()
    }

    override fun isShowing(): Boolean = visibility == View.VISIBLE

    override fun setVideoInfo(width: Int, height: Int, duration: Long, frameRate: Float) {
        this.duration = duration
        if (endTime <= 0 || endTime > duration) endTime = duration
        cutListener?.onCutRangeChanged(startTime, endTime)
    }

    override fun setThumbnailList(imagePathList: List<MentionUser>) {}

    override fun restoreDraft(draftInfo: DraftInfo) {
        if (draftInfo.cutEndTime > draftInfo.cutStartTime) {
            startTime = draftInfo.cutStartTime
            endTime = draftInfo.cutEndTime
            cutListener?.onCutRangeChanged(startTime, endTime)
        }
    }

    override fun seekTo(position: Long) {}
}
