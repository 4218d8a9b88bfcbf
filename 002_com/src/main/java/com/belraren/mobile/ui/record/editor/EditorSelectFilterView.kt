/*
 * Provides the filter-editing panel, which inflates its own layout and hands the filter work to an
 * EditorFilterView. The left button opens an exit dialog whose confirm runs cancel, and the right
 * button runs confirm. Both cancel and confirm notify the edit listener and then hide the panel.
 * Showing and hiding flip visibility and report the opposite visibility plus a new size to the
 * panel listener. restoreDraft replays saved filter sections and the time filter into the filter
 * view.
 */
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
import com.belraren.mobile.ui.record.view.EditorFilterFactory
import com.belraren.mobile.ui.record.view.EditorFilterView
import com.belraren.mobile.widgets.dialog.MessageDialog
import com.belraren.shortvideo.R

/**
 * 编辑模块 - 添加滤镜
 */
class EditorSelectFilterView : FrameLayout, EditorPanel {

    private var listener: EditorPanelListener? = null
    /**
     * This listener receives confirm and cancel from this panel and is also handed to the filter
     * view as its layer listener, so set it through setOnEditFilterViewListener.
     */
    private var editListener: OnEditFilterListener? = null // 添加滤镜的监听器

    private var filterView: EditorFilterView? = null

    private var leftButton: View? = null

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
        val view = LayoutInflater.from(context).inflate(R.layout.editor_filter_layout, this, true)

        leftButton = view.findViewById(R.id.left_btn)
        // The button is kept so that handleBack can trigger the same exit dialog through
        // callOnClick.
        leftButton?.setOnClickListener(::onLeftButtonClick)
        view.findViewById<View>(R.id.right_btn).setOnClickListener(::onRightButtonClick)
        view.findViewById<TextView>(R.id.title).setText(R.string.select_effect)

        filterView = view.findViewById(R.id.editor_filter_view)
    }

    fun release() {
    }

    fun clearFilters() {
        filterView?.refreshRevokeState()
    }

    override val mEditorMode: EditorMode
        get() = EditorMode.FILTER

    val timeFilterStart: Float
        get() = filterView?.timeFilterStart ?: 0F

    /**
     * Leaving asks for confirmation, and only the confirm choice runs cancel; dismissing leaves
     * every edit in place.
     */
    private fun onLeftButtonClick(view: View) {
        MessageDialog(context)
                .setMessage(R.string.video_editer_exit_message)
                .setCancelAndConfirm(R.string.cancel, ::onExitDismissed, R.string.confirm, ::onExitConfirmed)
                .show()
    }

    private fun onExitDismissed(view: View) {
    }

    private fun onExitConfirmed(view: View) {
        cancel()
    }

    private fun onRightButtonClick(view: View) {
        confirm()
    }

    fun getVideoCoverPath(): String {
        // Returns an empty string when the filter view is missing or has no first thumbnail path.
        return filterView?.firstThumbPath ?: ""
    }

    /**
     * Back is consumed only while the panel is visible, and it returns true right after opening
     * the dialog, before any cancel has run.
     */
    override fun handleBack(): Boolean {
        if (visibility == VISIBLE) {
            leftButton?.callOnClick()
            return true
        }
        return false
    }

    /**
     * Visibility is reported inverted, so the listener hears VISIBLE as this panel goes GONE; the
     * layout is reported as the full screen width by available height with the flag true, followed
     * by a cut range of (true, 0, 0).
     */
    override fun hide() {
        val width = ScreenMetrics.getInstance().screenWidth
        val height = ScreenMetrics.getInstance().availableHeight

        visibility = GONE
        listener?.onVisibilityChanged(VISIBLE)
        listener?.onPanelLayoutChanged(true, width, height)
        listener?.onCutRangeChanged(true, 0, 0)
    }

    /**
     * Filters and the time index are reset before onEditCancelled, so the listener sees the
     * cleared state; the panel hides last.
     */
    override fun cancel() {
        filterView?.resetFilters()
        filterView?.setSelectTimeIndex(0)
        editListener?.onEditCancelled()
        hide()
    }

    override fun confirm() {
        // onEditConfirmed runs while the panel is still visible, and hide follows.
        editListener?.onEditConfirmed()
        hide()
    }

    /**
     * The reported height is the available height minus DensityUtils.dpToPx(290f), with the flag
     * false, unlike the flag true that hide sends.
     */
    override fun show() {
        val width = ScreenMetrics.getInstance().screenWidth
        val height = ScreenMetrics.getInstance().availableHeight - DensityUtils.dpToPx(290f, context)

        visibility = VISIBLE
        listener?.onVisibilityChanged(GONE)
        listener?.onPanelLayoutChanged(false, width, height)
    }

    fun reset() {
        filterView?.reverseThumbs()
    }

    /**
     * If the filter view was not found, the listener is only stored and not forwarded.
     */
    fun setOnEditFilterViewListener(editFilterListener: OnEditFilterListener?) {
        editListener = editFilterListener
        filterView?.setOnEditLayerListener(editListener)
    }

    override fun setOnSubViewListener(listener: EditorPanelListener) {
        this.listener = listener
    }

    override fun seekTo(position: Long) {
        filterView?.setPlaybackPosition(position)
    }

    override fun setThumbnailList(imagePathList: List<MentionUser>) {
        filterView?.setThumbInfoList(imagePathList)
    }

    override fun isShowing(): Boolean {
        return visibility == VISIBLE
    }

    override fun setVideoInfo(width: Int, height: Int, duration: Long, frameRate: Float) {
        // Only the duration is used here; width, height and frameRate are ignored.
        filterView?.setVideoDuration(duration.toLong())
    }

    /**
     * Each saved motion filter becomes a section coloured by the factory's colour for its index,
     * and the revoke button is enabled only when at least one section was added. A null or empty
     * list adds nothing. The time filter is applied only when its index exceeds 102: index 102 is
     * skipped, while 103 sets the index and its start as a Float.
     */
    override fun restoreDraft(draftInfo: DraftInfo) {
        draftInfo.motionFilters?.let {
            if (it.isNotEmpty()) {
                for (filterInfo in it) {
                    val index: Int = filterInfo.index
                    val colorId: Int = EditorFilterFactory.getLazyInstance().getColorId(index)
                    filterView?.addSection(filterInfo.index, filterInfo.start, filterInfo.end, colorId)
                }
                if (it.isNotEmpty()) {
                    filterView?.setRevokeButtonState(true)
                }
            }
        }
        draftInfo.timeFilter?.let {
            if (it.index > 102) {
                filterView?.setSelectTimeIndex(it.index)
                filterView?.setTimeFilterStart(it.start.toFloat())
            }
        }
    }

    /**
     * Within this class only onEditConfirmed and onEditCancelled are called directly; the listener
     * is also passed to the filter view.
     */
    interface OnEditFilterListener : EditorPanelListener {
        fun onFilterChanged(index: Int)

        fun onFilterTimeChanged(index: Int, start: Long)

        fun onFilterApplied(index: Int, add: Boolean)
        fun onEditConfirmed()
        fun onEditCancelled() // 取消编辑
    }
}
