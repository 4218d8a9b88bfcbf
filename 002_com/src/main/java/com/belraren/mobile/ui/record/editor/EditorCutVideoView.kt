package com.belraren.mobile.ui.record.editor

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.util.DensityUtils
import app.util.ScreenMetrics
import com.belraren.mobile.model.record.DraftInfo
import com.belraren.mobile.ui.record.model.MentionUser
import com.belraren.mobile.ui.record.view.VideoCutView
import com.belraren.shortvideo.R

/**
 * The cut panel of the video editor: the part of the clip that is kept (startTime..endTime, ms).
 * It starts as the whole clip; a draft brings back its cut; the range control (VideoCutView) previews
 * the range it is set to, and confirming reports it; cancelling goes back to the range kept before.
 */
class EditorCutVideoView : FrameLayout, EditorPanel {

    interface CutRangeListener {
        fun onCutRangeChanged(startTime: Long, endTime: Long)
    }

    override val mEditorMode: EditorMode = EditorMode.CUT

    private var subViewListener: EditorPanelListener? = null
    private var cutListener: CutRangeListener? = null
    private var cutView: VideoCutView? = null
    private var duration = 0L
    var startTime = 0L
        private set
    var endTime = 0L
        private set

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        val view = LayoutInflater.from(context).inflate(R.layout.editor_cut_layout, this, true)
        view.findViewById<TextView>(R.id.title).setText(R.string.editor_cut)
        view.findViewById<View>(R.id.left_btn).setOnClickListener { cancel() }
        view.findViewById<View>(R.id.right_btn).setOnClickListener { confirm() }
        cutView = view.findViewById<VideoCutView>(R.id.cut_view).apply {
            // the strip spans the screen less its 13dp margins
            setMaxWidth(ScreenMetrics.getInstance().screenWidth - DensityUtils.dp2px(26f, context))
            setUnselectedAreaColor(0x9C151515.toInt())
            // a released handle plays the range it marks
            setOnVideoCutEvent { isUp ->
                if (isUp) subViewListener?.onCutRangeChanged(false, getStartTime(), getEndTime())
            }
        }
    }

    fun setCutVideoListener(listener: CutRangeListener?) {
        cutListener = listener
    }

    override fun setOnSubViewListener(listener: EditorPanelListener) {
        subViewListener = listener
    }

    /** Opens with the range control on the kept range; the preview takes the height above the panel, less the top bar (45dp). */
    override fun show() {
        val height = ScreenMetrics.getInstance().availableHeight - DensityUtils.dpToPx(150f, context)
        cutView?.let {
            it.setCutMaxDuration(duration)
            it.setStartCutTime(startTime)
            it.setEndCutTime(endTime)
            it.setVideoDuration(duration)
        }
        visibility = View.VISIBLE
        subViewListener?.onVisibilityChanged(View.GONE)
        subViewListener?.onPanelLayoutChanged(false, ScreenMetrics.getInstance().screenWidth, height)
    }

    /** The preview plays the kept range again. */
    override fun hide() {
        visibility = View.GONE
        subViewListener?.onVisibilityChanged(View.VISIBLE)
        subViewListener?.onPanelLayoutChanged(true, ScreenMetrics.getInstance().screenWidth, ScreenMetrics.getInstance().availableHeight)
        subViewListener?.onCutRangeChanged(true, startTime, endTime)
    }

    override fun handleBack(): Boolean {
        if (!isShowing()) return false
        cancel()
        return true
    }

    override fun cancel() {
        hide()
    }

    /** Keeps the range the control marks, clamped to the clip. */
    override fun confirm() {
        cutView?.let {
            startTime = it.startTime.coerceIn(0, maxOf(duration, 0))
            endTime = it.endTime.coerceIn(startTime, maxOf(duration, startTime))
        }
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
