/*
 * Provides the background-music panel, which wraps a SelectMusicView and tells its host about
 * visibility, layout size and the music cut range. setVideoInfo must run before show for the
 * popular-music load to get the real duration. Leaving asks for confirmation only when music is
 * selected. Confirming saves the volume to preferences before hiding and notifying the edit
 * listener. selectedMusic returns the chosen track with its seek set to the current cut start.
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
import app.pref.CommonPrefs

import com.belraren.mobile.model.record.BGMInfo
import com.belraren.mobile.model.record.DraftInfo
import com.belraren.mobile.ui.record.model.MentionUser
import com.belraren.mobile.ui.record.view.SelectMusicView
import com.belraren.mobile.widgets.dialog.MessageDialog
import com.belraren.shortvideo.R

/**
 * 编辑模块——选择背景音乐
 */
class EditorSelectMusicView : FrameLayout, EditorPanel {

    private var listener: EditorPanelListener? = null
    private var editListener: OnEditMusicListener? = null

    private var musicView: SelectMusicView? = null

    private var leftButton: View? = null
    /**
     * Set by setVideoInfo and passed to loadPopularMusic on each show; it stays 0 if show comes
     * first.
     */
    private var videoDuration: Long = 0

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
        val view = LayoutInflater.from(context).inflate(R.layout.editor_music_layout, this, true)
        view.findViewById<TextView>(R.id.title).setText(R.string.record_music_select)
        leftButton = view.findViewById(R.id.left_btn)
        leftButton?.setOnClickListener(::onLeftButtonClick)
        view.findViewById<View>(R.id.right_btn).setOnClickListener(::onRightButtonClick)
        musicView = view.findViewById(R.id.select_music_view)
    }

    fun loadMusic(bgmInfo: BGMInfo?, playTime: Long) {
        musicView?.setBgm(bgmInfo, playTime)
    }

    /**
     * With no music chosen there is nothing to lose, so the panel cancels at once; otherwise it
     * asks first.
     */
    private fun onLeftButtonClick(view: View) {
        if (musicView?.bgmInfo == null) {
            cancel()
        } else {
            MessageDialog(context)
                    .setMessage(R.string.video_editer_music_exit_message)
                    .setCancelAndConfirm(R.string.cancel, ::onExitDismissed, R.string.confirm, ::onExitConfirmed)
                    .show()
        }
    }

    private fun onExitDismissed(view: View) {
    }

    private fun onExitConfirmed(view: View) {
        cancel()
    }

    private fun onRightButtonClick(view: View) {
        confirm()
    }

    fun release() {
    }

    override val mEditorMode: EditorMode
        get() = EditorMode.MUSIC

    /**
     * Back is consumed only while visible, and it goes through the left button so the same
     * no-music shortcut or dialog applies.
     */
    override fun handleBack(): Boolean {
        if (visibility == VISIBLE) {
            leftButton?.callOnClick()
            return true
        }
        return false
    }

    /**
     * Both hide and show report the cut range with isCut false, using the music view's cut times
     * or 0 when the view is missing.
     */
    override fun hide() {
        val width = ScreenMetrics.getInstance().screenWidth
        val height = ScreenMetrics.getInstance().availableHeight
        visibility = GONE
        listener?.onVisibilityChanged(VISIBLE)
        listener?.onPanelLayoutChanged(true, width, height)
        val startTime: Long = musicView?.cutStartTime ?: 0L
        val endTime: Long = musicView?.cutEndTime ?: 0L
        listener?.onCutRangeChanged(false, startTime, endTime)
    }

    /**
     * Hiding comes first, so the listener gets the cut range before the selection is cleared and
     * onMusicCancelled fires.
     */
    override fun cancel() {
        hide()
        musicView?.setSelectedState(false)
        editListener?.onMusicCancelled()
    }

    override fun confirm() {
        val volume = musicView?.musicVolume
        // The volume is written under "music_volume_key", or 0.0 if the view is missing, before
        // onMusicConfirmed, so the listener can read it back.
        CommonPrefs.getInstance().putDouble("music_volume_key", volume ?: 0.0)
        hide()
        editListener?.onMusicConfirmed()
    }

    /**
     * Popular music is reloaded on every show using videoDuration, and the panel height is the
     * available height minus DensityUtils.dpToPx(235f).
     */
    override fun show() {
        val width = ScreenMetrics.getInstance().screenWidth
        val height = ScreenMetrics.getInstance().availableHeight - DensityUtils.dpToPx(235f, context)
        visibility = VISIBLE
        musicView?.loadPopularMusic(videoDuration)
        listener?.onVisibilityChanged(GONE)
        listener?.onPanelLayoutChanged(false, width, height)
        val startTime: Long = musicView?.cutStartTime ?: 0L
        val endTime: Long = musicView?.cutEndTime ?: 0L
        listener?.onCutRangeChanged(false, startTime, endTime)
    }

    override fun setOnSubViewListener(listener: EditorPanelListener) {
        this.listener = listener
    }

    override fun seekTo(position: Long) {
        // A seek from the host moves the music view's cut position.
        musicView?.setCutPosition(position)
    }

    override fun setVideoInfo(width: Int, height: Int, duration: Long, frameRate: Float) {
        videoDuration = duration
    }

    override fun isShowing(): Boolean {
        return visibility == VISIBLE
    }

    override fun restoreDraft(draftInfo: DraftInfo) {
    }

    val musicVolume: Double
        get() = musicView?.musicVolume ?: 0.0

    fun setOnEditMusicListener(editMusicListener: OnEditMusicListener?) {
        editListener = editMusicListener
        musicView?.setEditorListener(editListener)
    }

    /**
     * Each read writes the current cut start into the track's seek, so a cut start of 1500 gives
     * seek 1500; with no track it returns null.
     */
    val selectedMusic: BGMInfo?
        get() {
            val bgmInfo: BGMInfo? = musicView?.bgmInfo
            bgmInfo?.seek = musicView?.cutStartTime ?: 0L
            return bgmInfo
        }

    override fun setThumbnailList(imagePathList: List<MentionUser>) {
    }

    /**
     * Within this class only onMusicConfirmed and onMusicCancelled are called directly; the
     * listener is also handed to the music view.
     */
    interface OnEditMusicListener : EditorPanelListener {
        fun onMusicSelected(bgmInfo: BGMInfo)
        fun onMusicConfirmed() // 确认配乐
        fun onMusicCancelled() // 取消配乐
        fun onMusicCleared()
        fun onMusicVolumeChanged()
    }
}
