/*
 * Hosts the video editing screen: it places the player's texture view, owns six editor panels and
 * relays their callbacks to one host listener. The panels sit in an array indexed by EditorMode
 * ordinal, filled during construction, and switchEditor picks which one receives seeks, thumbnails
 * and back presses. The cut range is shared state. Drafts restore it, setVideoInfo2 validates it
 * against the duration, the cut view's listener updates it and it is pushed to the cover panel.
 * Music loading and the listener's cut reports read it.
 */
package com.belraren.mobile.ui.record.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import app.util.DensityUtils
import app.util.ScreenMetrics
import com.belraren.mobile.model.record.BGMInfo
import com.belraren.mobile.model.record.DraftInfo
import com.belraren.mobile.model.record.StickerInfo
import com.belraren.mobile.model.video.CoverSubtitle
import com.belraren.mobile.ui.record.editor.EditorCutVideoView
import com.belraren.mobile.ui.record.editor.EditorMode
import com.belraren.mobile.ui.record.editor.EditorPanel
import com.belraren.mobile.ui.record.editor.EditorPanelListener
import com.belraren.mobile.ui.record.editor.EditorSelectCoverView
import com.belraren.mobile.ui.record.editor.EditorSelectFilterView
import com.belraren.mobile.ui.record.editor.EditorSelectMusicView
import com.belraren.mobile.ui.record.editor.EditorSelectStickerView
import com.belraren.mobile.ui.record.editor.EditorSelectSubtitleView
import com.belraren.mobile.ui.record.layout.VideoLayoutHelper
import com.belraren.mobile.ui.record.model.MentionUser
import com.belraren.shortvideo.R
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Acts as panel listener for every editor and as the specific listener for the filter, music,
 * sticker and subtitle views, so all editor events arrive here before reaching EditLayerListener.
 */
class VideoEditLayer : FrameLayout, EditorPanelListener, EditorSelectFilterView.OnEditFilterListener,
    EditorSelectMusicView.OnEditMusicListener, EditorSelectStickerView.SelectStickerListener,
    EditorSelectSubtitleView.SubtitleListener {

    private var textureView: View? = null
    /**
     * Computed once, on first use. With a screen width of 1080 the first value is 1080*16/9 =
     * 1920, the second 1920*9/16 = 1080, so the params get width 1080 and height 1920.
     */
    private val surfaceLayoutParams: RelativeLayout.LayoutParams by lazy {
        val surfaceWidth = ScreenMetrics.getInstance().screenWidth * 16 / 9
        val surfaceHeight = surfaceWidth * 9 / 16
        RelativeLayout.LayoutParams(surfaceHeight, surfaceWidth)
    }

    private var surfaceLayout: RelativeLayout? = null
    private var editPanel: View? = null
    private var topBar: View? = null

    /**
     * Source video size, stored by setVideoInfo2 and read when sizing the texture view in the
     * non-fullscreen layout; both stay 0 until that call.
     */
    private var videoWidth = 0

    private var videoHeight = 0

    private var videoDuration = 0L

    /**
     * Readable from outside but written only by this class: by drafts, by setVideoInfo2 and by the
     * cut view's range listener.
     */
    var cutStartTime = 0L
        private set

    var cutEndTime = 0L
        private set

    /**
     * Slots are filled only for CUT, FILTER, MUSIC, COVER, STICKER and SUBTITLE in initViews; any
     * other mode's slot stays null, so the safe calls on editors[editMode.ordinal] do nothing for
     * it.
     */
    private val editors = arrayOfNulls<EditorPanel>(EditorMode.values().size)
    /**
     * The same list object is handed to editors via setThumbnailList. Copy-on-write means
     * iterators keep a snapshot while thumbnails are added.
     */
    private val thumbnails = CopyOnWriteArrayList<MentionUser>()

    /**
     * Counts every non-null thumbnail offered, kept or not, and is never reset here.
     */
    private var thumbnailCount = 0
    private var editMode = EditorMode.NONE
    private var playerStatus : ImageView?= null

    /**
     * When null, every forwarded callback is dropped and playerCurrentPosition reads 0.
     */
    private var listener: EditLayerListener? = null


    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    /**
     * Fullscreen gives the texture view the lazy 16:9 params and lets the surface container fill
     * the parent. Otherwise the container is viewHeight tall below a TOP_MARGIN_DP margin, and the
     * texture is fitted from the stored video size, so setVideoInfo2 should run before this.
     */
    override fun onPanelLayoutChanged(isFullscreen: Boolean, viewWidth: Int, viewHeight: Int) {
        if (isFullscreen) {
            textureView?.layoutParams = surfaceLayoutParams
            this.surfaceLayout?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        } else {
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight)
            layoutParams.topMargin = DensityUtils.dpToPx(TOP_MARGIN_DP.toFloat(), context)
            this.surfaceLayout?.layoutParams = layoutParams
            textureView?.layoutParams = VideoLayoutHelper.calculateLayoutParams(viewWidth, viewHeight, videoWidth, videoHeight)
        }
    }

    override fun onMusicSelected(bgmInfo: BGMInfo) {
        listener?.onMusicSelected(bgmInfo)
    }

    override fun onSelected(index: Int, stickerInfo: StickerInfo) {
        listener?.onStickerEdited(index, stickerInfo)
    }

    override fun onSubtitleUpdated(stickerInfo: StickerInfo) {
        // Subtitle updates are always reported with index 4, whichever subtitle changed.
        listener?.onStickerEdited(4, stickerInfo)
    }

    override fun onSelectedChanged(stickerInfo: StickerInfo) {
        listener?.onStickerSelected(stickerInfo)
    }

    override fun onCutRangeChanged(fromUser: Boolean, startTime: Long, endTime: Long) {
        // For user changes the stored cut times are reported, not the arguments; both branches
        // pass true as fromUser to the listener.
        if (fromUser) {
            listener?.onCutRangeChanged(true, cutStartTime, cutEndTime)
        } else {
            listener?.onCutRangeChanged(true, startTime, endTime)
        }
    }

    override fun onTimeRangeSelected(startTime: Long, endTime: Long) {
        // The only path that reports a cut range with fromUser false.
        listener?.onCutRangeChanged(false, startTime, endTime)
    }

    override fun onFilterChanged(position: Int) {
        listener?.onSeek(position)
    }

    override fun onFilterApplied(position: Int, play: Boolean) {
        listener?.onPlayStateChanged(position, play)
    }

    override fun onFilterTimeChanged(startTime: Int, endTime: Long) {
        listener?.onTimeChanged(startTime, endTime)
    }

    override fun onSubtitleAdded(stickerInfo: StickerInfo) {
        listener?.onStickerSelected(stickerInfo)
    }

    override fun onMusicCleared() {
        listener?.releaseBgmPlayer()
    }

    override fun onSeekRequested(position: Int) {
        listener?.seekTo(position)
    }

    override fun onMusicConfirmed() {
        listener?.applySelectedMusic()
    }

    override fun onEditConfirmed() {
        listener?.pauseAtCutStart()
    }

    override fun onMusicCancelled() {
        listener?.restoreSavedMusic()
    }

    override fun onMusicVolumeChanged() {
        listener?.applyMusicVolume()
    }

    override fun onEditCancelled() {
        listener?.clearEffects()
    }

    override val playerCurrentPosition: Int
        get() = listener?.getCurrentPosition() ?: 0

    fun applyDraft(draftInfo: DraftInfo?) {
        if (draftInfo == null) {
            return
        }
        // Cut times are restored before the editors restore themselves; a later setVideoInfo2 with
        // recovery true checks them against the real duration.
        cutStartTime = draftInfo.cutStartTime
        cutEndTime = draftInfo.cutEndTime
        editors.forEach {
            it?.restoreDraft(draftInfo)
        }
    }

    fun setTextureView(textureView: TextureView?) {
        // The container is made to fill the parent and the texture view goes in at index 0,
        // beneath the container's other children.
        surfaceLayout?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        surfaceLayout?.addView(textureView, 0, surfaceLayoutParams)
        this.textureView = textureView
    }

    fun setVideoInfo2(recovery: Boolean, orgWidth: Int, orgHeight: Int, duration: Long, scale: Float) {
        this.videoWidth = orgWidth
        this.videoHeight = orgHeight
        this.videoDuration = duration
        // Recovery keeps a restored range but repairs it. With duration 10000, a draft range
        // 2000..15000 becomes 2000..10000, an end of 0 becomes 0..10000, and 6000..3000 becomes
        // 0..10000. Without recovery the whole video is selected.
        if (recovery) {
            if (cutEndTime == 0L) {
                cutStartTime = 0
                cutEndTime = videoDuration
            }

            if (cutStartTime < 0 || cutStartTime > videoDuration) {
                cutStartTime = 0
            }

            if (cutEndTime < 0 || cutEndTime > videoDuration) {
                cutEndTime = videoDuration
            }

            if (cutEndTime <= cutStartTime) {
                cutStartTime = 0
                cutEndTime = videoDuration
            }

        } else {
            cutStartTime = 0
            cutEndTime = videoDuration
        }
        // Every registered editor receives the original size, duration and scale, even when the
        // range was repaired.
        editors.forEach {
            it?.setVideoInfo(orgWidth, orgHeight, duration, scale)
        }
    }

    fun getCoverSubtitle(): CoverSubtitle? {
        // The casts below rely on initViews having filled these slots during construction.
        return (editors[EditorMode.COVER.ordinal] as EditorSelectCoverView).coverSubtitle
    }

    fun getCoverTime(): Long {
        return (editors[EditorMode.COVER.ordinal] as EditorSelectCoverView).coverTime
    }

    fun getMusicVolume(): Double {
        return (editors[EditorMode.MUSIC.ordinal] as EditorSelectMusicView).musicVolume
    }


    fun getSelectedMusic(): BGMInfo? {
        return (editors[EditorMode.MUSIC.ordinal] as EditorSelectMusicView).selectedMusic
    }

    fun getStickerInfoList(): List<StickerInfo> {
        // Stickers come first, then subtitles, in one new list.
        return ArrayList<StickerInfo>().apply {
            addAll((editors[EditorMode.STICKER.ordinal] as EditorSelectStickerView).stickerList)
            addAll((editors[EditorMode.SUBTITLE.ordinal] as EditorSelectSubtitleView).subtitleList)
        }
    }

    fun getTimeFilterStart(): Float {
        return (editors[EditorMode.FILTER.ordinal] as EditorSelectFilterView).timeFilterStart
    }

    fun getVideoCoverPath(): String {
        return (editors[EditorMode.FILTER.ordinal] as EditorSelectFilterView).getVideoCoverPath()
    }

    fun onDetach() {
    }

    fun resetFilter() {
        (editors[EditorMode.FILTER.ordinal] as EditorSelectFilterView).clearFilters()
    }

    /**
     * The music is loaded for the length of the cut range: a range of 2000..8000 passes 6000.
     */
    fun applyMusic(music: BGMInfo?) {
        (editors[EditorMode.MUSIC.ordinal] as EditorSelectMusicView).loadMusic(music, cutEndTime - cutStartTime)
    }

    fun applyFilter() {
        (editors[EditorMode.FILTER.ordinal] as EditorSelectFilterView).reset()
        // Reverses, in place, the list already shared with the editors.
        thumbnails.reverse()
    }

    fun setEditPanel(editPanel: View?, topBar: View?) {
        this.editPanel = editPanel
        this.topBar = topBar
    }

    fun setOnEditLayerListener(listener: EditLayerListener?) {
        this.listener = listener
    }

    fun isMusicMode(): Boolean {
        return editMode == EditorMode.MUSIC
    }

    fun setEditorTime(time: Long) {
        // Seeks whichever editor matches the current mode; in a mode with no editor nothing
        // happens.
        editors[editMode.ordinal]?.seekTo(time)
    }

    fun previewEditorAt(time: Int) {
        // The cover panel takes priority: the value goes to it if it is showing, else to the
        // subtitle panel if that is showing, else it is dropped.
        if (editors[EditorMode.COVER.ordinal]?.isShowing() == true) {
            (editors[EditorMode.COVER.ordinal] as EditorSelectCoverView).updateKeyboardOffset(time)
        } else if (editors[EditorMode.SUBTITLE.ordinal]?.isShowing() == true) {
            (editors[EditorMode.SUBTITLE.ordinal] as EditorSelectSubtitleView).setKeyboardHeight(time)
        }
    }

    fun isEditing(): Boolean {
        return editMode != EditorMode.NONE
    }

    fun isCurrentEditorActive(): Boolean {
        // Returns the current editor's handleBack result, or false when the mode has no editor.
        return editors[editMode.ordinal]?.handleBack() ?: false
    }

    fun addThumbnail(thumbnail: MentionUser?) {
        if (thumbnail == null) {
            return
        }
        // Only every second incoming thumbnail is kept
        if (thumbnailCount % 2 == 0 && thumbnailCount != 20) {
            thumbnails.add(thumbnail)
            editors[editMode.ordinal]?.setThumbnailList(thumbnails)
        }
        thumbnailCount++
    }

    fun switchEditor(editMode: EditorMode) {
        // The mode is set before the editor is shown, so later addThumbnail and setEditorTime
        // calls reach this editor. It receives the thumbnails collected so far.
        this.editMode = editMode
        editors[editMode.ordinal]?.apply {
            setThumbnailList(thumbnails)
            show()
        }
    }

    /**
     * The edit panel and the top row mirror this view's visibility. Becoming visible also clears the current mode
     * and hides the player status icon.
     */
    override fun onVisibilityChanged(visibility: Int) {
        editPanel?.visibility = visibility
        topBar?.visibility = visibility
        if (visibility == View.VISIBLE) {
            editMode = EditorMode.NONE
            playerStatus?.visibility = View.GONE
        } else {
            playerStatus?.visibility = View.VISIBLE
        }
    }

    private fun initViews(context: Context) {
        // Inflates into this view, then registers each editor view in its mode slot and wires this
        // class as its listener.
        LayoutInflater.from(context).inflate(R.layout.layout_edit_layer, this)
        surfaceLayout = findViewById(R.id.surface_layout)
        playerStatus = findViewById<ImageView>(R.id.player_status)

        findViewById<EditorCutVideoView>(R.id.edit_cut_view).apply {
            setOnSubViewListener(this@VideoEditLayer)
            setCutVideoListener(object : EditorCutVideoView.CutRangeListener {
                // Stores the new range and forwards it to the cover panel; the cover slot is
                // looked up when the callback runs, not when it is registered.
                override fun onCutRangeChanged(startTime: Long, endTime: Long) {
                    this@VideoEditLayer.cutStartTime = startTime
                    this@VideoEditLayer.cutEndTime = endTime
                    (editors[EditorMode.COVER.ordinal] as EditorSelectCoverView).setVideoSection(this@VideoEditLayer.cutStartTime, this@VideoEditLayer.cutEndTime)
                }
            })
            editors[EditorMode.CUT.ordinal] = this
        }

        findViewById<EditorSelectFilterView>(R.id.edit_filter_view).apply {
            setOnSubViewListener(this@VideoEditLayer)
            setOnEditFilterViewListener(this@VideoEditLayer)
            editors[EditorMode.FILTER.ordinal] = this
        }
        findViewById<EditorSelectMusicView>(R.id.edit_music_view).apply {
            setOnSubViewListener(this@VideoEditLayer)
            setOnEditMusicListener(this@VideoEditLayer)
            editors[EditorMode.MUSIC.ordinal] = this
        }
        findViewById<EditorSelectCoverView>(R.id.edit_cover_view).apply {
            setOnSubViewListener(this@VideoEditLayer)
            editors[EditorMode.COVER.ordinal] = this
        }
        findViewById<EditorSelectStickerView>(R.id.edit_sticker_view).apply {
            setOnSubViewListener(this@VideoEditLayer)
            setSelectStickerListener(this@VideoEditLayer)
            editors[EditorMode.STICKER.ordinal] = this
        }
        findViewById<EditorSelectSubtitleView>(R.id.edit_subtitle_view).apply {
            setOnSubViewListener(this@VideoEditLayer)
            setSelectSubtitleListener(this@VideoEditLayer)
            editors[EditorMode.SUBTITLE.ordinal] = this
        }
    }

    /**
     * Implemented by the host that owns playback. This class forwards editor events through it and
     * reads the playback position from it.
     */
    interface EditLayerListener {

        fun onSeek(index: Int)

        fun onPlayStateChanged(index: Int, isPlaying: Boolean)

        fun onCutRangeChanged(fromUser: Boolean, startTime: Long, endTime: Long)

        fun onMusicSelected(music: BGMInfo?)

        fun onStickerSelected(sticker: StickerInfo?)

        fun onStickerEdited(index: Int, stickerInfo: StickerInfo?)

        fun onTimeChanged(startTime: Int, endTime: Long)

        fun clearEffects()

        fun getCurrentPosition(): Int

        fun seekTo(position: Int)

        fun pauseAtCutStart()

        fun applySelectedMusic()

        fun restoreSavedMusic()

        fun applyMusicVolume()

        fun releaseBgmPlayer()
    }

    companion object {
        /**
         * Density-independent top margin for the surface container in the non-fullscreen layout.
         */
        private const val TOP_MARGIN_DP = 45
    }
}
