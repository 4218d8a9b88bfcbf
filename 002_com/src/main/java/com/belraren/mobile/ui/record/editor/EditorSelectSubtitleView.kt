/*
 * Lets the user add, select, edit and time text subtitles on a video preview. Two parallel lists
 * carry the work. stickerInfos holds each subtitle's model, and stickerItems mirrors it one slot
 * later, because slot 0 is the add button. StickerKit draws the stickers over the container and
 * reports text edits and deletes back through listeners. SelectRangeView writes start and end
 * times into the selected sticker. confirm() saves the final geometry into the models and
 * snapshots them into stickerBackup; cancel() rolls the lists back to that snapshot.
 */
package com.belraren.mobile.ui.record.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util.DensityUtils
import app.util.ScreenMetrics
import app.util.TextFitter
import app.log.KeyboardUtils

import com.alibaba.fastjson.TypeReference
import com.belraren.mobile.defines.SafeClickListener
import com.belraren.mobile.emojicon.EmojiconEditText
import com.belraren.mobile.model.record.DraftInfo
import com.belraren.mobile.model.record.StickerInfo
import com.belraren.mobile.ui.record.cover.ThumbnailAdapter
import com.belraren.mobile.ui.record.layout.VideoLayoutHelper
import com.belraren.mobile.ui.record.model.MentionUser
import com.belraren.mobile.ui.record.view.SelectRangeView
import com.belraren.mobile.widgets.dialog.MessageDialog
import com.belraren.mobile.widgets.input.InputAwareLayout
import com.belraren.mobile.widgets.input.InputPanel
import com.belraren.shortvideo.R
import com.belraren.shortvideosdk.texture.impl.sticker.TextSticker
import com.belraren.shortvideosdk.widget.sticker.StickerKit
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo

import java.io.InputStream

/**
 * The panel works in two list states. In Exhibit the adapter shows the template list from
 * StickerFactory. In Selected it shows stickerItems, with the add button first and then one entry
 * per subtitle.
 */
class EditorSelectSubtitleView : ConstraintLayout, EditorPanel, StickerAdapter.OnItemClickListener {
    private lateinit var texStickerContainer: FrameLayout
    private var thumbnailRecycler: RecyclerView? = null
    private var subtitleRecycler: RecyclerView? = null
    private var rangeView: SelectRangeView? = null
    private var stickerAdapter: StickerAdapter? = null
    private var thumbnailAdapter: ThumbnailAdapter? = null
    private var inputLayout: InputAwareLayout? = null
    private var textEditor: EmojiconEditText? = null
    private var inputPanel: InputPanel? = null
    private var confirmIcon: ImageView? = null
    private var interceptTouchView: View? = null
    private var subViewListener: EditorPanelListener? = null
    private var selectListener: SubtitleListener? = null
    private var videoHeight = 0
    private var videoWidth = 0
    private var videoDuration = 0L
    private var videoFps = 0f
    private var stickerKit: StickerKit? = null
    private var selectedSticker: StickerInfo? = null
    private var leftButton: TextView? = null
    /**
     * Slot 0 is always the add button, so the item for stickerInfos[i] sits at stickerItems[i +
     * 1]. Every insert and remove must keep that offset.
     */
    private val stickerItems = mutableListOf(
        TextStickerResource(
            StickerResource(0, R.drawable.add_sticker_drawable, ""), ""
        )
    )
    private val stickerInfos = ArrayList<StickerInfo>()
    /**
     * Holds the list saved by the last confirm or draft restore; cancel() reads it back.
     */
    private val stickerBackup = StickerBackupHolder<List<StickerInfo>>()
    private var listState: StickerListState = StickerListState.Exhibit
    /**
     * Pre-incremented before use, so the first new sticker gets id 1001. restoreDraft moves it to
     * the last restored id.
     */
    private var nextStickerId = 1000
    /**
     * Ratio of the preview area to the fitted video area, set in setVideoInfo and stamped onto
     * each sticker on commit.
     */
    private var editingFactor = 1.0f

    val subtitleList: List<StickerInfo>
        get() = stickerInfos

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        setup()
    }

    /**
     * Handles both list states. In Selected, position 0 switches to templates. Any other position
     * picks stickerInfos[position - 1]. In Exhibit, a tap builds a new sticker from the tapped
     * template.
     */
    override fun onItemClick(position: Int, textSticker: TextStickerResource) {
        if (listState == StickerListState.Selected) {
            if (0 == textSticker.sticker.index) {
                stickerAdapter?.setItems(StickerFactory.instance.getTextStickers())
                updateLayoutForState(StickerListState.Exhibit)
            } else {
                // the first item of stickerItems is the add button
                val stickerInfo: StickerInfo = stickerInfos[position - 1]
                if ((stickerInfo.stickerId != selectedSticker?.stickerId)) {
                    // Only the selected sticker stays visible in the kit. The old one is hidden
                    // before the new one is shown, and the range bar moves to the new sticker's
                    // times.
                    stickerKit?.setVisibility(selectedSticker?.stickerId ?: 0, View.GONE)
                    selectedSticker = stickerInfos[position - 1]
                    stickerKit?.setVisibility(selectedSticker?.stickerId ?: 0, View.VISIBLE)
                    rangeView?.setCutSection(selectedSticker?.startTime ?: 0L, selectedSticker?.endTime ?: 0L)
                }
            }
        } else {
            // A new sticker starts at 0 and gets the default length from getDefaultTimeRange.
            val defaultRange: Pair<Long, Long> = getDefaultTimeRange()
            val `is`: InputStream = context.assets.open(textSticker.sticker.imageName)
            val bitmap = BitmapFactory.decodeStream(`is`)
            val text = resources.getString(R.string.text_sticker_default)
            // The font size is fitted to the template bitmap's width minus its left and right text
            // padding, so the default text fits inside the image.
            val textPadding: Padding = StickerFactory.instance.getTextPadding(textSticker.sticker.index)
            `is`.close()
            val newSticker = StickerInfo.build(
                ++nextStickerId,
                textSticker.sticker.index,
                defaultRange.first,
                defaultRange.second,
                text = text,
                textSize = TextFitter.measureTextSize(
                    text,
                    bitmap?.width!! - textPadding.left - textPadding.right
                )
            )
            // The list entry uses the selectable background icon but keeps the template's index
            // and asset name.
            val sticker = StickerResource(
                textSticker.sticker.index, R.drawable.selector_bg_sticker_item, textSticker.sticker.imageName
            )
            val stickerItem = TextStickerResource(sticker, newSticker.text)
            addNewSticker(newSticker, stickerItem)
        }
    }

    /**
     * Order matters here. Views must be inflated before the adapters and listeners are attached to
     * them, and refreshStickerList needs the adapter to exist.
     */
    private fun setup() {
        this.initViews()
        stickerAdapter = StickerAdapter()
        stickerAdapter?.setOnItemClickListener(this)
        val layoutManager1 = LinearLayoutManager(this.context)
        layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        subtitleRecycler?.layoutManager = layoutManager1
        subtitleRecycler?.adapter = stickerAdapter
        val layoutManager = LinearLayoutManager(this.context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        thumbnailAdapter = ThumbnailAdapter(this.context, R.dimen.video_thumbnail_cover_height)
        thumbnailRecycler?.layoutManager = layoutManager
        thumbnailRecycler?.adapter = thumbnailAdapter
        leftButton?.setOnClickListener { view: View -> this.showExitDialog(view) }
        this.setupRangeView()
        this.setupInputListeners()
        this.refreshStickerList()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        val rootView: View = LayoutInflater.from(this.context).inflate(R.layout.editor_select_subtitle_layout, this, true)
        leftButton = rootView.findViewById(R.id.left_btn)
        // The right button confirms at once. The left button goes through showExitDialog and
        // cancels only if the user agrees.
        rootView.findViewById<View>(R.id.right_btn).setOnClickListener { view: View -> this.onRightButtonClick(view) }
        (rootView.findViewById<View>(R.id.title) as TextView).setText(R.string.select_subtitle_title)
        texStickerContainer = rootView.findViewById(R.id.subtitle_container)
        thumbnailRecycler = rootView.findViewById(R.id.thumbnail_recycler_view)
        subtitleRecycler = rootView.findViewById(R.id.subtitle_recycler_view)
        rangeView = rootView.findViewById(R.id.subtitle_select_range_view)
        inputLayout = rootView.findViewById(R.id.input_aware_layout)
        textEditor = rootView.findViewById(R.id.embedded_text_editor)
        inputPanel = rootView.findViewById(R.id.input_panel)
        confirmIcon = rootView.findViewById(R.id.icon_confirm)
        interceptTouchView = rootView.findViewById(R.id.intercept_touch_view)
        // This overlay is shown only while the keyboard is up, see setKeyboardHeight. Touches on
        // it close the input panel.
        interceptTouchView?.setOnTouchListener { view: View, event: MotionEvent -> this.onInterceptTouch(view, event) }
    }

    private fun setupRangeView() {
        rangeView?.let {
            it.setFixedRangeMode(false)
            // The range bar spans the screen width minus 26dp. Each subtitle must last at least
            // 2000 ms, and the bar stays hidden until a sticker exists.
            it.setMaxWidth(ScreenMetrics.getInstance().screenWidth - DensityUtils.dp(26f, this.context))
            it.setMinCutDuration(2000)
            it.visibility = View.GONE
            it.setOnSelectRangeViewListener(object : SelectRangeView.RangeListener {
                override fun onRangeChanged(start: Long, end: Long) {
                    // Dragging the range writes the new times straight into the selected sticker,
                    // so the model always matches the bar.
                    selectedSticker?.let { sticker ->
                        sticker.startTime = start
                        sticker.endTime = end
                    }
                    subViewListener?.onCutRangeChanged(false, start, end)
                }

                override fun onRangeConfirmed(start: Long, end: Long) {
                    subViewListener?.onCutRangeChanged(false, start, end)
                }

                override fun seekTo(pos: Int) {
                    subViewListener?.onSeekRequested(pos)
                }
            })
        }
    }

    /**
     * The confirm icon starts disabled, and the text watcher enables it only once the trimmed text
     * is non-empty.
     */
    private fun setupInputListeners() {
        val edit: EmojiconEditText? = textEditor
        if (null != edit) {
            edit.setEnableMentionFriends(false)
            edit.addTextChangedListener(createTextWatcher())
        }

        val confirm: ImageView? = confirmIcon
        if (null != confirm) {
            confirm.isEnabled = false
            confirm.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // To show new text, the sticker is removed from the kit, its list label is
                    // updated, and then it is re-added. Re-adding renders a new bitmap with the
                    // text.
                    selectedSticker?.apply {
                        text = textEditor?.text.toString().trim { it <= ' ' }
                        stickerKit?.removeSticker(stickerId)
                        updateStickerText(stickerId, text)
                        addStickerToKit(this@apply)
                        hideInputPanel()
                    }
                }
            })
        }
    }

    /**
     * Checks every sticker and updates each one whose id matches. The item sits at i + 1 because
     * of the add button in slot 0.
     */
    private fun updateStickerText(stickerId: Int, text: String) {
        for ((i, value) in stickerInfos.withIndex()) {
            if (value.stickerId == stickerId) {
                stickerItems[i + 1].text = text
                stickerAdapter?.updateItem(i + 1, stickerItems[i + 1])
            }
        }
    }

    /**
     * Copies the model's position, rotation, scale, text and padding into a StickerVideoInfo. It
     * then decodes the template image from assets at drawablePath, draws the text on it in black
     * with TextSticker, and hands the result to the kit.
     */
    private fun addStickerToKit(sticker: StickerInfo) {
        val stickerItem = StickerVideoInfo()
        stickerItem.stickerId = sticker.stickerId
        stickerItem.xPosition = sticker.xPosition
        stickerItem.yPosition = sticker.yPosition
        stickerItem.degree = sticker.degree
        stickerItem.scale = sticker.scale
        stickerItem.stickerPath = sticker.drawablePath
        stickerItem.text = sticker.text
        val padding = StickerFactory.instance.getTextPadding(sticker.index)
        stickerItem.textPadding = StickerVideoInfo.TextPadding(padding.top, padding.bottom, padding.left, padding.right)
        val `is` = context.assets.open(sticker.drawablePath)
        val stickerImage = BitmapFactory.decodeStream(`is`)
        `is`.close()
        stickerItem.textSize = sticker.textSize
        sticker.textSize = stickerItem.textSize
        val txtSticker = TextSticker.Text(stickerItem, true)
        txtSticker.setBitmap(stickerImage)
        txtSticker.setColor(Color.BLACK)
        stickerItem.bitmap = txtSticker.create()
        stickerKit?.addImageSticker(stickerItem, stickerItem.bitmap, true)
    }

    /**
     * Switches to Selected first, so the layout updates before the sticker is added to both lists
     * and to the kit. The new sticker becomes selected, and the range bar shows its times.
     */
    private fun addNewSticker(stickerInfo: StickerInfo, stickerItem: TextStickerResource) {
        listState = StickerListState.Selected
        updateLayoutForState(listState)
        stickerInfos.add(stickerInfo)
        addStickerToKit(stickerInfo)
        stickerItems.add(stickerItem)
        stickerAdapter?.setItems(stickerItems)
        selectedSticker = stickerInfo
        rangeView?.setCutSection(stickerInfo.startTime, stickerInfo.endTime)
        rangeView?.visibility = View.VISIBLE
    }

    fun setSelectSubtitleListener(listener: SubtitleListener) {
        selectListener = listener
    }

    /**
     * Hides the other editor controls, then syncs the range bar, list and layout with the current
     * stickers. The kit is built on first show; after that, the saved stickers are re-added to it.
     */
    override fun show() {
        this.visibility = View.VISIBLE
        subViewListener?.onVisibilityChanged(View.GONE)
        updateRangeVisibility()
        refreshStickerList()
        updateLayoutForState(listState)
        if (null == stickerKit) {
            initStickerKit()
        } else {
            restoreSubtitles()
        }
    }

    private fun initStickerKit() {
        // The kit is created from a post on the container, so it runs later on the UI thread, not
        // inside show().
        texStickerContainer.post { this.createStickerKit() }
    }

    private fun createStickerKit() {
        val context = this.context
        val container: FrameLayout = texStickerContainer
        // Runs when the kit reports a text edit on a sticker. It selects that sticker and opens
        // the keyboard with its text. If the text is still the default string, the editor starts
        // empty instead.
        val imageListener: StickerKit.TextEditListener = object : StickerKit.TextEditListener {
            override fun onTextChanged(stickerId: Int) {
                stickerInfos.firstOrNull { it.stickerId == stickerId }?.let {
                    selectedSticker = it
                    rangeView?.setCutSection(it.startTime, it.endTime)
                }
                val defaultText = context.getString(R.string.text_sticker_default)
                if (defaultText == selectedSticker?.text) {
                    textEditor?.setText("")
                } else {
                    textEditor?.setText(selectedSticker?.text)
                }
                inputLayout?.showSoftKeyboard(textEditor)
                inputLayout?.visibility = View.VISIBLE
            }

            override fun onBitmapChanged(stickerId: Int) {
            }
        }
        val listener: StickerKit.StickerStatusListener = object : StickerKit.StickerStatusListener {
            // Finds the deleted id and removes it from stickerInfos and from stickerItems at index
            // + 1. Selection moves to the last remaining sticker, or to null if none are left. The
            // adapter is refreshed only when the sticker list is showing.
            override fun onDeleteSticker(stickerId: Int) {
                var index = 0
                val count = stickerInfos.size
                if (count > 0) {
                    while (index < count) {
                        if (stickerInfos[index].stickerId == stickerId) {
                            stickerInfos.removeAt(index)
                            stickerItems.removeAt(index + 1)
                            updateRangeVisibility()
                            selectedSticker = stickerInfos.lastOrNull()
                            selectedSticker?. let {
                                stickerKit?.setVisibility(it.stickerId, View.VISIBLE)
                            }
                            if (StickerListState.Selected == listState) {
                                stickerAdapter?.run { setItems(stickerItems) }
                            }
                            break
                        }
                        index++
                    }
                }
            }
        }
        // The video fps is passed in here, so setVideoInfo should be called before the first
        // show().
        stickerKit = StickerKit(context, container, imageListener, listener, videoFps)
        stickerKit?.also {
            it.prepare(
                R.drawable.single_touch_view_delete_drawable,
                -1,
                R.drawable.single_touch_view_control_drawable,
                -1
            )
        }
        // Called once the kit exists, so any stickers loaded earlier, for example from a draft,
        // get drawn.
        restoreSubtitles()
    }

    /**
     * Rebuilds stickerItems from scratch, re-adds each sticker to the kit, and reports each one as
     * added. The last sticker ends up selected.
     */
    private fun restoreSubtitles() {
        resetStickerItems()
        for (stickerInfo: StickerInfo in stickerInfos) {
            selectListener?.onSubtitleAdded(stickerInfo)
            this.addStickerToKit(stickerInfo)
            val sticker = StickerFactory.instance.getSticker(stickerInfo.index)
                .copy(iconId = R.drawable.selector_bg_sticker_item)
            stickerItems.add(TextStickerResource(sticker, stickerInfo.text))
        }
        selectedSticker = stickerInfos.lastOrNull()
    }

    /**
     * Gives the editor back the full screen size, shows its other controls again, and sends (true,
     * 0, 0) as the cut range.
     */
    override fun hide() {
        val w: Int = ScreenMetrics.getInstance().screenWidth
        val h: Int = ScreenMetrics.getInstance().availableHeight
        this.visibility = View.GONE
        inputLayout?.visibility = View.GONE
        subViewListener?.onVisibilityChanged(View.VISIBLE)
        subViewListener?.onPanelLayoutChanged(true, w, h)
        subViewListener?.onCutRangeChanged(true, 0, 0)
    }

    override fun setOnSubViewListener(listener: EditorPanelListener) {
        subViewListener = listener
    }

    /**
     * The commit waits 300 ms after hide(), so the kit still holds the stickers when their
     * geometry is read.
     */
    override fun confirm() {
        this.hide()
        texStickerContainer.postDelayed({ commitStickers() }, 300)
    }

    /**
     * For each sticker, this reads the final scale, rotation and center point from the kit, or 0
     * if the kit has none, and stamps the current editingFactor. It then notifies the listener and
     * removes the sticker from the kit. The saved list becomes the new backup.
     */
    private fun commitStickers() {
        for (stickerInfo: StickerInfo in stickerInfos) {
            stickerInfo.apply {
                editingFactor = this@EditorSelectSubtitleView.editingFactor
                scale = stickerKit?.getStickerScale(stickerId) ?: 0f
                degree = stickerKit?.getStickerDegree(stickerId) ?: 0f
                val centerPoint: PointF? = stickerKit?.getStickerCenterPoint(stickerId)
                xPosition = centerPoint?.x ?: 0f
                yPosition = centerPoint?.y ?: 0f
                notifySubtitleUpdated(this)
                stickerKit?.removeSticker(stickerId)
            }
        }

        stickerBackup.set(stickerInfos)
    }

    /**
     * Like confirm, but after 300 ms it throws away the current edits and reloads the last backup.
     */
    override fun cancel() {
        this.hide()
        texStickerContainer.postDelayed({ restoreStickersFromBackup() }, 300)
    }

    fun release() {
    }

    override fun setVideoInfo(width: Int, height: Int, duration: Long, fps: Float) {
        videoHeight = height
        videoWidth = width
        videoDuration = duration
        videoFps = fps

        val w: Int = ScreenMetrics.getInstance().screenWidth
        val h: Int = ScreenMetrics.getInstance().availableHeight - DensityUtils.dp(210f, this.context)
        val layoutParams: RelativeLayout.LayoutParams = VideoLayoutHelper.createLayoutParams(w, h, videoWidth, videoHeight)
        // For example, a 1080x1500 area holding a fitted 1080x960 video gives 1620000 / 1036800 =
        // 1.5625.
        editingFactor = (w * h).toFloat() / (layoutParams.width * layoutParams.height).toFloat()

        rangeView?.setMediaDuration(duration)
        // With no sticker selected, the range bar covers the whole video.
        if (null == selectedSticker) {
            rangeView?.setCutSection(0, videoDuration)
        }
    }

    override fun isShowing(): Boolean {
        return View.VISIBLE == this.visibility
    }

    /**
     * Returns true when the panel is visible and has handled back. If stickers exist and the
     * template list is showing, back returns to the sticker list. Otherwise it acts like the left
     * button and opens the exit dialog.
     */
    override fun handleBack(): Boolean {
        if (View.VISIBLE == this.visibility) {
            if (stickerInfos.size > 0 && StickerListState.Exhibit == listState) {
                stickerAdapter?.setItems(stickerItems)
                updateLayoutForState(StickerListState.Selected)
            } else {
                leftButton?.callOnClick()
            }
            return true
        }
        return false
    }

    override val mEditorMode: EditorMode
        get() = EditorMode.SUBTITLE

    override fun setThumbnailList(list: List<MentionUser>) {
        thumbnailAdapter?.setThumbs(list)
    }

    override fun seekTo(start: Long) {
        rangeView?.updateProgress(start)
    }

    override fun restoreDraft(draftInfo: DraftInfo) {
        // An empty or missing draft leaves the current subtitles as they are.
        if (draftInfo.stickers.isNullOrEmpty()) return
        stickerInfos.clear()
        // Only stickers with stickerType 4 are loaded. Each is rebuilt through StickerInfo.build
        // with its saved timing, geometry, text and size.
        for (stickerInfo: StickerInfo in draftInfo.stickers.asSequence().filter { it.stickerType == 4 }) {
            val newStickerInfo = StickerInfo.build(
                stickerInfo.stickerId,
                stickerInfo.index,
                stickerInfo.startTime,
                stickerInfo.endTime,
                stickerInfo.scale,
                stickerInfo.degree,
                stickerInfo.xPosition,
                stickerInfo.yPosition,
                stickerInfo.editingFactor,
                stickerInfo.text,
                stickerInfo.textSize
            )
            addStickerToKit(newStickerInfo)
            stickerInfos.add(newStickerInfo)
            selectListener?.onSubtitleUpdated(newStickerInfo)
        }

        // The draft state becomes the backup, so a cancel returns to the draft and not to an empty
        // list.
        stickerBackup.set(stickerInfos)
        if (stickerInfos.isNullOrEmpty().not()) {
            stickerInfos.forEach {
                val sticker = StickerFactory.instance.getSticker(it.index).copy(iconId = R.drawable.selector_bg_sticker_item)
                stickerItems.add(TextStickerResource(sticker, it.text))
                // Ends with the last sticker's id, and the next new sticker gets that id plus one.
                // The last sticker also ends up selected.
                nextStickerId = it.stickerId
                selectedSticker = it
            }
        }
    }

    interface SubtitleListener {
        fun onSubtitleAdded(stickerInfo: StickerInfo)
        fun onSubtitleUpdated(stickerInfo: StickerInfo)
    }

    /**
     * Removes every current sticker from the kit and clears the lists. It then reloads the backup
     * saved by a fastjson TypeReference, rebuilding each list item and notifying the listener for
     * each sticker.
     */
    private fun restoreStickersFromBackup() {
        resetStickerItems()
        for (stickerInfo: StickerInfo in stickerInfos) {
            stickerKit?.removeSticker(stickerInfo.stickerId)
        }

        stickerInfos.clear()
        val backup: List<StickerInfo>? = stickerBackup.get(object : TypeReference<List<StickerInfo>>() {
        })
        if (backup.isNullOrEmpty().not()) {
            backup?.forEach {
                val sticker = StickerFactory.instance.getSticker(it.index).copy(iconId = R.drawable.selector_bg_sticker_item)
                stickerItems.add(TextStickerResource(sticker, it.text))
                notifySubtitleUpdated(it)
            }
            backup?.let(stickerInfos::addAll)
        }
    }

    /**
     * Puts back the add-button item in slot 0, which the index offset elsewhere relies on.
     */
    private fun resetStickerItems() {
        stickerItems.clear()
        stickerItems.add(TextStickerResource(StickerResource(0, R.drawable.add_sticker_drawable, ""), ""))
    }

    private fun notifySubtitleUpdated(stickerInfo: StickerInfo) {
        selectListener?.onSubtitleUpdated(stickerInfo)
    }

    private fun getDefaultTimeRange(): Pair<Long, Long> {
        // The default length is a tenth of the video, but never less than 2000 ms. A 60000 ms
        // video gives 6000; a 15000 ms video gives 1500, which is raised to 2000.
        val duration = if (videoDuration / 10 > 2000) videoDuration / 10 else 2000L
        return Pair(0L, duration)
    }

    /**
     * Chooses the list state from whether any subtitles exist: with stickers it shows the sticker
     * list, without them the templates.
     */
    private fun refreshStickerList() {
        if (stickerInfos.size > 0) {
            listState = StickerListState.Selected
            stickerAdapter?.setItems(stickerItems)
        } else {
            listState = StickerListState.Exhibit
            stickerAdapter?.setItems(StickerFactory.instance.getTextStickers())
        }
    }

    /**
     * The range bar follows the last sticker. With no stickers it is hidden, and the listener gets
     * the full range (true, 0, videoDuration).
     */
    private fun updateRangeVisibility() {
        if (stickerInfos.size > 0) {
            rangeView?.visibility = View.VISIBLE
            val sticker = stickerInfos.last()
            rangeView?.setCutSection(sticker.startTime, sticker.endTime)
            subViewListener?.onCutRangeChanged(false, sticker.startTime, sticker.endTime)
        } else {
            rangeView?.visibility = View.GONE
            subViewListener?.onCutRangeChanged(true, 0, videoDuration)
        }
    }

    /**
     * The dialog's confirm button cancels all edits, and its cancel button only closes the dialog.
     */
    private fun showExitDialog(v: View) {
        MessageDialog(context)
            .setMessage(R.string.video_editer_exit_subtitle_message)
            .setCancelAndConfirm(R.string.cancel, {
                this.ignoreClick(it)
            }, R.string.confirm, {
                this.onCancelClick(it)
            }).show()
    }

    private fun ignoreClick(v: View) {
    }

    private fun onCancelClick(v: View) {
        this.cancel()
    }

    private fun onRightButtonClick(v: View) {
        this.confirm()
    }

    /**
     * Records the state and shrinks the preview height by 210dp for the bottom controls. It then
     * fits the sticker container to the video's shape, between the header and bottom layouts.
     */
    private fun updateLayoutForState(state: StickerListState) {
        this.listState = state
        val w: Int = ScreenMetrics.getInstance().screenWidth
        val h: Int = ScreenMetrics.getInstance().availableHeight - DensityUtils.dp(210f, this.context)
        subViewListener?.onPanelLayoutChanged(false, w, h)
        val layoutParams: RelativeLayout.LayoutParams = VideoLayoutHelper.createLayoutParams(w, h, videoWidth, videoHeight)
        layoutParams.addRule(RelativeLayout.BELOW, R.id.header_layout)
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_layout)
        texStickerContainer.layoutParams = layoutParams
    }

    /**
     * Consumes the touch only while the overlay is visible, which is while the keyboard is up.
     */
    private fun onInterceptTouch(v: View, event: MotionEvent): Boolean {
        if (null != interceptTouchView && View.VISIBLE == interceptTouchView?.visibility) {
            hideInputPanel()
            return true
        }

        return false
    }

    /**
     * Does nothing unless the overlay is visible. So when the keyboard is already gone, the
     * confirm click leaves the input layout as it is.
     */
    private fun hideInputPanel() {
        if (null != interceptTouchView && View.VISIBLE == interceptTouchView?.visibility) {
            inputLayout?.hideSoftKeyboard(textEditor)
            KeyboardUtils.hideKeyboard(textEditor)
            inputLayout?.visibility = View.GONE
        }
    }

    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(seq: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(seq: CharSequence, start: Int, before: Int, count: Int) {
            }

            /**
             * Text that is empty after trimming whitespace and control characters cannot be
             * confirmed.
             */
            override fun afterTextChanged(edit: Editable) {
                confirmIcon?.isEnabled = textEditor?.text.toString().trim { it <= ' ' }.isNotEmpty()
            }
        }
    }

    /**
     * A positive height shows the overlay and input layout and sets the input layout's bottom
     * margin to that height, which lifts it above the keyboard. Zero hides both.
     */
    fun setKeyboardHeight(keyboardHeight: Int) {
        interceptTouchView?.visibility = if (keyboardHeight > 0) View.VISIBLE else View.GONE
        inputLayout?.let {
            it.visibility = if (keyboardHeight > 0) View.VISIBLE else View.GONE
            (it.layoutParams as? RelativeLayout.LayoutParams)?.setMargins(0, 0, 0, keyboardHeight)
        }
    }
}
