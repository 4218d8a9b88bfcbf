/*
 * Provides the sticker-editing panel of the video editor: users pick stickers from a dynamic or
 * static catalog, place them over the video through a StickerKit bound to a container view, and
 * set each sticker's time range on a SelectRangeView. One RecyclerView adapter shows either the
 * catalog (Exhibit state) or the stickers already added plus a leading "add" entry (Selected
 * state), and listState records which one is showing. stickerList and stickerResources stay
 * parallel, with resources offset by one for that add entry. confirm snapshots the kit's
 * transforms into stickerList and stores a backup, cancel restores that backup, and each later
 * show re-adds the stickers to the kit.
 */
package com.belraren.mobile.ui.record.editor

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.TypeReference
import com.belraren.mobile.model.record.DraftInfo
import com.belraren.mobile.model.record.StickerInfo
import com.belraren.mobile.ui.record.ThumbnailUtils2
import com.belraren.mobile.ui.record.cover.ThumbnailAdapter
import com.belraren.mobile.ui.record.layout.VideoLayoutHelper
import com.belraren.mobile.ui.record.model.MentionUser
import com.belraren.mobile.ui.record.view.SelectRangeView
import com.belraren.mobile.widgets.dialog.MessageDialog
import com.belraren.mobile.widgets.hud.LoadingHud
import com.belraren.shortvideo.R
import com.belraren.shortvideosdk.widget.sticker.StickerKit
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo

import app.util.ScreenMetrics
import app.util.DensityUtils
import app.log.FileUtils

import java.io.File

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Panel shown and hidden by the editor through EditorPanel; it reports layout, visibility and
 * cut-range changes back through EditorPanelListener and sticker results through
 * SelectStickerListener.
 */
class EditorSelectStickerView : ConstraintLayout, EditorPanel, FilterThumbnailAdapter.OnItemClickListener {
    private var leftButton: TextView? = null
    private lateinit var stickerContainer: FrameLayout
    private var dynamicStickerButton: TextView? = null
    private var staticStickerButton: TextView? = null
    private var thumbnailRecyclerView: RecyclerView? = null
    private var stickerRecyclerView: RecyclerView? = null
    private var selectRangeView: SelectRangeView? = null
    private var stickerAdapter: FilterThumbnailAdapter? = null
    private var thumbnailAdapter: ThumbnailAdapter? = null
    private var tabLayout: LinearLayout? = null
    private var listener: EditorPanelListener? = null
    private var selectStickerListener: SelectStickerListener? = null
    private var videoHeight: Int = 0
    private var videoWidth: Int = 0
    private var videoDuration = 0L
    private var videoFps = 0.0f
    private var stickerKit: StickerKit? = null
    /**
     * Source of new sticker ids; pre-incremented, so ids made here start at 1. restoreDraft resets
     * it to the last restored id.
     */
    private var stickerIdCounter = 0
    /**
     * The sticker whose range the range view edits and which the kit shows as visible; other
     * stickers are hidden when the selection changes.
     */
    private var selectedSticker: StickerInfo? = null

    /**
     * Slot 0 is always the add entry with index 0, so stickerList[i] pairs with stickerResources[i
     * + 1]; every rebuild of this list keeps that entry first.
     */
    private val stickerResources = mutableListOf(StickerResource(0, R.drawable.add_sticker_drawable, ""))
    internal val stickerList = mutableListOf<StickerInfo>()
    /**
     * Snapshot of stickerList taken by confirm and restoreDraft; cancel reads it back to undo
     * edits made since then.
     */
    private val backupHolder = StickerBackupHolder<List<StickerInfo>>()

    /**
     * Exhibit means the adapter holds a catalog; Selected means it holds stickerResources.
     * onItemSelected and handleBack branch on it.
     */
    private var listState = StickerListState.Exhibit
    /**
     * Ratio of the panel's reserved screen area to the fitted video area, copied onto each sticker
     * at confirm.
     */
    private var editingFactor: Float = 1.0f

    /**
     * Default range is a tenth of the video with a 2000 ms floor. A 30000 ms video gives 3000, so
     * (0, 3000); a 15000 ms video gives 1500, below the floor, so (0, 2000). The floor matches the
     * range view's minimum cut duration.
     */
    private fun getDefaultTimeRange(): Pair<Long, Long> {
        return if (videoDuration / 10 > 2000L) {
            Pair(0L, (videoDuration / 10) )
        } else {
            Pair(0L, 2000L)
        }
    }

    constructor(context: Context) : super(context) {
        this.initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initViews()
    }


    private fun initStickerKit() {
        // Both text callbacks are left empty because this panel adds only image stickers.
        this.stickerKit = StickerKit(context, stickerContainer, object : StickerKit.TextEditListener {
            override fun onBitmapChanged(index: Int) {

            }

            override fun onTextChanged(index: Int) {

            }

        }, object: StickerKit.StickerStatusListener {
            // Called when the user deletes a sticker in the kit. The matching list entry and its
            // resource at index + 1 are removed together to keep the one-slot offset, and the
            // first remaining sticker becomes selected and visible. Returning right after removal
            // ends the loop before it iterates the changed list.
            override fun onDeleteSticker(stickerId: Int) {
                for ((index, item) in stickerList.withIndex()) {
                    if (item.stickerId == stickerId) {
                        stickerList.removeAt(index)
                        stickerResources.removeAt(index + 1)
                        this@EditorSelectStickerView.updateRangeView()
                        this@EditorSelectStickerView.selectedSticker = this@EditorSelectStickerView.stickerList.firstOrNull()
                        this@EditorSelectStickerView.selectedSticker?.let { this@EditorSelectStickerView.stickerKit?.setVisibility(it.stickerId, View.VISIBLE) }
                        // The adapter is refreshed only when it currently shows the added
                        // stickers, not a catalog.
                        if (listState == StickerListState.Selected) {
                            stickerAdapter?.setItems(stickerResources)
                        }
                        return
                    }
                }
            }
        }, videoFps)
        // Must run before loadStickers so the kit has its delete and control drawables when
        // stickers are added.
        this.stickerKit?.prepare(R.drawable.single_touch_view_delete_drawable, -1, R.drawable.single_touch_view_control_drawable, -1)
        this.loadStickers()
    }

    private fun initViews() {
        this.inflateViews()
        // The panel itself receives item clicks through onItemSelected.
        this.stickerAdapter = FilterThumbnailAdapter().apply { itemListener = this@EditorSelectStickerView }
        val stickerLayoutManager = LinearLayoutManager(this.context)
        stickerLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        stickerRecyclerView?.layoutManager = stickerLayoutManager
        stickerRecyclerView?.adapter = this.stickerAdapter
        val thumbnailLayoutManager = LinearLayoutManager(this.context)
        thumbnailLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        thumbnailAdapter = ThumbnailAdapter(context, R.dimen.video_thumbnail_cover_height)
        thumbnailRecyclerView?.layoutManager = thumbnailLayoutManager
        thumbnailRecyclerView?.adapter = thumbnailAdapter
        // Both tabs feed the same stickerAdapter; tab colors mark the active catalog. This
        // replaces the adapter's items but does not change listState.
        dynamicStickerButton?.setOnClickListener {
            staticStickerButton?.setTextColor(ContextCompat.getColor(context, R.color.record_beauty_dialog_gray))
            dynamicStickerButton?.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            stickerAdapter?.setItems(StickerFactory.instance.getDynamicStickers())
        }
        staticStickerButton?.setOnClickListener {
            staticStickerButton?.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            dynamicStickerButton?.setTextColor(ContextCompat.getColor(context, R.color.record_beauty_dialog_gray))
            stickerAdapter?.setItems(StickerFactory.instance.getStaticStickers())
        }

        // Closing asks for confirmation; confirming discards unconfirmed edits through cancel.
        leftButton?.setOnClickListener {
            MessageDialog(this.context).setMessage(R.string.video_editer_exit_sticker_message).setButtons(R.string.cancel, {
            }, R.string.confirm, {
                this.cancel()
            }).show()
        }

        this.setupRangeView()
        this.updatePanel()
    }


    /**
     * Drops all resources except a fresh add entry, ready to be refilled from stickerList.
     */
    private fun resetStickerResources() {
        this.stickerResources.clear()
        this.stickerResources.add(StickerResource(0, R.drawable.add_sticker_drawable, ""))
    }

    /**
     * The range view always shows the first sticker's range. With no stickers it is hidden and the
     * listener gets the full span 0..videoDuration.
     */
    private fun updateRangeView() {
        if (this.stickerList.size > 0) {
            this.selectRangeView?.visibility = View.VISIBLE
            val selectedSticker = this.stickerList.first()
            this.selectRangeView?.setCutSection(selectedSticker.startTime, selectedSticker.endTime)
            this.listener?.onCutRangeChanged(false, selectedSticker.startTime, selectedSticker.endTime)
        } else {
            this.selectRangeView?.visibility = View.GONE
            this.listener?.onCutRangeChanged(true, 0, this.videoDuration)
        }
    }

    /**
     * With stickers present the panel opens on the added-sticker list; otherwise it opens on the
     * dynamic catalog by simulating a tab click.
     */
    private fun updatePanel() {
        if (this.stickerList.size > 0) {
            this.listState = StickerListState.Selected
            this.stickerAdapter?.setItems(this.stickerResources)
            this.tabLayout?.visibility = View.GONE
        } else {
            this.listState = StickerListState.Exhibit
            this.dynamicStickerButton?.callOnClick()
            this.tabLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Hides at once, then after 300 ms removes every current sticker from the kit and rebuilds
     * stickerList and stickerResources from the backup. With no backup the panel ends up empty.
     * Sticker types are reported again so the listener matches the restored list.
     */
    override fun cancel() {
        this.hide()
        this.stickerContainer.postDelayed({
            this.resetStickerResources()
            for (item in this.stickerList) {
                this.stickerKit?.removeSticker(item.stickerId)
            }
            this.stickerList.clear()
            // The TypeReference gives the holder the element type of the stored list.
            val backList = this.backupHolder.get(object : TypeReference<List<StickerInfo>>() {})
            if (!backList.isNullOrEmpty()) {
                for (item in backList) {
                    stickerResources.add(StickerFactory.instance.getSticker(item.index))
                    this.notifyStickerType(item)
                }
                this.stickerList.addAll(backList)
            }
        }, 300)
    }

    override val mEditorMode: EditorMode
        get() = EditorMode.STICKER

    fun getStickerList(): List<StickerInfo> {
        return this.stickerList
    }

    override fun setOnSubViewListener(listener: EditorPanelListener) {
        this.listener = listener
    }

    fun setSelectStickerListener(listener: SelectStickerListener) {
        this.selectStickerListener = listener
    }

    override fun setThumbnailList(list: List<MentionUser>) {
        this.thumbnailAdapter?.setThumbs(list)
    }

    /**
     * Stores video metadata and computes editingFactor against a container 210 dp shorter than the
     * available height. Example: a 1080×1500 area holding a fitted 1080×608 video gives 1620000 /
     * 656640 ≈ 2.47.
     */
    override fun setVideoInfo(videoWidth: Int, videoHeight: Int, videoDuration: Long, videoFps: Float) {
        this.videoHeight = videoHeight
        this.videoWidth = videoWidth
        this.videoDuration = videoDuration
        this.videoFps = videoFps
        val screenWidth = ScreenMetrics.getInstance().screenWidth
        val screenHeight = ScreenMetrics.getInstance().availableHeight - DensityUtils.dpToPx(210f, this.context)

        val layoutParams = VideoLayoutHelper.getLayoutParams(screenWidth, screenHeight, videoWidth, videoHeight)
        editingFactor = (screenWidth * screenHeight) / (layoutParams.width * layoutParams.height).toFloat()

        this.selectRangeView?.setMediaDuration(videoDuration)
        // The full-length section is set only while no sticker is selected, so a selected
        // sticker's range is kept.
        if (selectedSticker == null) {
            this.selectRangeView?.setCutSection(0L, this.videoDuration)
        }
    }

    /**
     * Rebuilds resources and re-adds each sticker to the kit, because confirm removes them from
     * the kit. Each sticker is also reported through onSelectedChanged.
     */
    private fun loadStickers() {
        this.resetStickerResources()

        for (item in this.stickerList) {

            this.selectStickerListener?.onSelectedChanged(item)
            this.addStickerToKit(item)
            this.stickerResources.add(StickerFactory.instance.getSticker(item.index))
        }
        this.selectedSticker = this.stickerList.firstOrNull()
    }

    fun release() {

    }

    /**
     * Tells the listener to show its own views again, restore the full-screen layout and clear the
     * cut range.
     */
    override fun hide() {
        val screenWidth = ScreenMetrics.getInstance().screenWidth
        val screenHeight = ScreenMetrics.getInstance().availableHeight
        this.visibility = View.GONE
        listener?.onVisibilityChanged(View.VISIBLE)
        listener?.onPanelLayoutChanged(true, screenWidth, screenHeight)
        listener?.onCutRangeChanged(true, 0, 0)
    }

    /**
     * Hides at once, then after 300 ms reads each sticker's scale, rotation and center from the
     * kit before removing it, since those values cannot be read after removal. A missing kit
     * leaves 0 in every field. The filled list then becomes the new backup for cancel.
     */
    override fun confirm() {
        this.hide()
        stickerContainer.postDelayed({
            for (item in this.stickerList) {
                item.editingFactor = this.editingFactor
                item.scale = this.stickerKit?.getStickerScale(item.stickerId) ?: 0.0f
                item.degree = this.stickerKit?.getStickerDegree(item.stickerId) ?: 0.0f
                val center = this.stickerKit?.getStickerCenterPoint(item.stickerId)
                item.xPosition = center?.x ?: 0.0f
                item.yPosition = center?.y ?: 0.0f
                this.notifyStickerType(item)
                this.stickerKit?.removeSticker(item.stickerId)
            }
            this.backupHolder.put(stickerList)
        }, 300)
    }

    /**
     * Refreshes range view, panel state and container layout before the kit is touched. The kit is
     * created only on the first show; later shows just reload stickers into it.
     */
    override fun show() {
        this.visibility = View.VISIBLE
        listener?.onVisibilityChanged(View.GONE)
        this.updateRangeView()
        this.updatePanel()
        this.setListState(this.listState)
        if (this.stickerKit == null) {
            this.initKitAsync()
        } else {
            this.loadStickers()
        }
    }

    /**
     * Consumes Back while visible. With stickers present and a catalog showing, Back returns to
     * the added-sticker list; otherwise it acts like the close button.
     */
    override fun handleBack(): Boolean {
        if (this.visibility == View.VISIBLE) {
            if (stickerList.size > 0 && listState == StickerListState.Exhibit) {
                this.stickerAdapter?.setItems(stickerResources)
                this.tabLayout?.visibility = View.GONE
                this.setListState(StickerListState.Selected)
            } else {
                this.leftButton?.callOnClick()
            }
            return true
        }
        return false
    }

    override fun isShowing(): Boolean {
        return this.visibility == View.VISIBLE
    }

    /**
     * Moves the range view's playhead only; the range itself is unchanged.
     */
    override fun seekTo(time: Long) {
        this.selectRangeView?.updateProgress(time)
    }

    private fun setupRangeView() {
        selectRangeView?.let { rangeView -> 
            // Set to dynamic range mode
            rangeView.setFixedRangeMode(false)
            
            // Set maximum width (screen width minus padding)
            val screenWidth = ScreenMetrics.getInstance().screenWidth
            val padding = DensityUtils.dpToPx(26f, context)
            rangeView.setMaxWidth(screenWidth - padding)
            
            // Set minimum cut duration (2 seconds)
            rangeView.setMinCutDuration(2000L)
            rangeView.visibility = View.GONE
            // Set listener
            rangeView.setOnSelectRangeViewListener(object : SelectRangeView.RangeListener {
                // Writes each drag straight into the selected sticker, so switching selection
                // keeps each sticker's own range.
                override fun onRangeChanged(startTime: Long, endTime: Long) {
                    // Update the selected sticker's time range
                    selectedSticker?.startTime = startTime
                    selectedSticker?.endTime = endTime
                    // Notify the panel listener about the range change
                    listener?.onCutRangeChanged(false, startTime, endTime)
                }

                override fun onRangeConfirmed(startTime: Long, endTime: Long) {
                    listener?.onCutRangeChanged(false, startTime, endTime)
                }

                override fun seekTo(time: Int) {
                    listener?.onSeekRequested(time)
                }
            })
        }
    }

    /**
     * Posting to the container delays kit creation until a later pass of the main thread, after
     * show has returned.
     */
    private fun initKitAsync() {
        this.stickerContainer.post {
            this.initStickerKit()
        }
    }

    /**
     * Position is an adapter position. In Selected state, position 0 is the add entry and position
     * p maps to stickerList[p - 1]. In Exhibit state the tap adds a new sticker from the catalog.
     */
    override fun onItemSelected(position: Int, stickerResource: StickerResource) {
        if (this.listState == StickerListState.Selected) {
            // The add entry switches back to the dynamic catalog and the taller Exhibit layout.
            if (stickerResource.index == 0) {
                this.dynamicStickerButton?.callOnClick()
                this.setListState(StickerListState.Exhibit)
                this.tabLayout?.visibility = View.VISIBLE
            } else {
                val currentStickerId = this.stickerList[position - 1].stickerId
                if (currentStickerId != this.selectedSticker?.stickerId) {
                    // Hides the previous selection. With none selected it passes 0, which no
                    // counter-made id uses.
                    this.stickerKit?.setVisibility(this.selectedSticker?.stickerId ?: 0, View.GONE)
                    this.selectedSticker = this.stickerList[position - 1]
                    this.stickerKit?.setVisibility(selectedSticker!!.stickerId, View.VISIBLE)
                    this.selectRangeView?.setCutSection(selectedSticker!!.startTime, selectedSticker!!.endTime)
                }
            }
        } else {
            // Type 1 stickers need extracted files on disk. If they are missing, the archive is
            // copied first and the sticker is added asynchronously instead of here. Example:
            // imageName "a.png" gives archive "a.zip".
            if (StickerFactory.instance.getStickerType(stickerResource.index) == 1) {
                val fileName = stickerResource.imageName.replaceAfterLast('.',"zip")
                val filePath = StickerInfo.getDynamicStickerPath(stickerResource.imageName)
                if (!File(filePath).exists()) {
                    downloadSticker(fileName, stickerResource)
                    return
                }
            }
            val defaultTimeRange = getDefaultTimeRange()
            val stickerInfo = StickerInfo.build(
                ++stickerIdCounter,
                stickerResource.index,
                start = defaultTimeRange.first,
                end = defaultTimeRange.second)
            addSticker(stickerInfo, stickerResource)
        }
    }

    /**
     * A null or empty sticker list leaves the panel unchanged; otherwise stickerList is replaced,
     * while stickerResources is appended to.
     */
    override fun restoreDraft(draftInfo: DraftInfo) {
        draftInfo.stickers?.let { draftStickers -> 
            if (draftStickers.isEmpty()) return
            stickerList.clear()
            
            // Filter and process stickers; type 4 stickers are skipped
            val allowedStickers = draftStickers.filter { it.stickerType != 4 }
            for (item in allowedStickers) {
                val stickerInfo = StickerInfo.build(
                    item.stickerId, 
                    item.index, 
                    item.startTime, 
                    item.endTime,
                    item.scale, 
                    item.degree, 
                    item.xPosition, 
                    item.yPosition
                )
                addStickerToKit(stickerInfo)
                stickerList.add(stickerInfo)
                selectStickerListener?.onSelected(item.stickerType, stickerInfo)
            }
            
            // Backing up right after the restore lets cancel return to the draft's stickers.
            backupHolder.put(stickerList)
            // The loop ends with the counter at the last sticker's id and that sticker selected,
            // so new ids continue from it.
            for (i in stickerList.indices) {
                val index = stickerList[i].index
                stickerResources.add(StickerFactory.instance.getSticker(index))
                stickerIdCounter = stickerList[i].stickerId
                selectedSticker = stickerList[i]
            }
        }
    }

    /**
     * Exhibit reserves 265 dp below the video and Selected 210 dp, so the video area grows while
     * editing added stickers. With 2000 px available at density 3, that is 1205 px versus 1370 px.
     * The container is then sized to the video fitted in that area.
     */
    private fun setListState(state: StickerListState) {
        this.listState = state
        val screenWidth = ScreenMetrics.getInstance().screenWidth
        val containerHeight = ScreenMetrics.getInstance().availableHeight - if (this.listState == StickerListState.Exhibit) {
            DensityUtils.dpToPx(265f, context)
        } else {
            DensityUtils.dpToPx(210f, context)
        }

        this.listener?.onPanelLayoutChanged(false, screenWidth, containerHeight)

        val layoutParams = VideoLayoutHelper.getLayoutParams(screenWidth, containerHeight, this.videoWidth, this.videoHeight)

        // The rules place the container between the header and bottom bars of a RelativeLayout
        // parent.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.header_layout)
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_layout)

        this.stickerContainer.layoutParams = layoutParams
    }

    /**
     * Loads the sticker image from app assets and hands the kit its saved position, rotation and
     * scale.
     */
    private fun addStickerToKit(stickerInfo: StickerInfo) {
        val inputStream = this.context.assets.open(stickerInfo.drawablePath)
        val bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
        val videoStickerInfo = StickerVideoInfo()
        videoStickerInfo.stickerId = stickerInfo.stickerId
        videoStickerInfo.xPosition = stickerInfo.xPosition
        videoStickerInfo.yPosition = stickerInfo.yPosition
        videoStickerInfo.degree = stickerInfo.degree
        videoStickerInfo.scale = stickerInfo.scale
        videoStickerInfo.stickerPath = stickerInfo.drawablePath
        this.stickerKit?.addImageSticker(videoStickerInfo, bitmap, true)
    }

    /**
     * Copies the sticker archive from assets into the video cache on an IO thread, then adds the
     * sticker on the main thread. A loading HUD covers the work and is dismissed on completion or
     * error. Errors go to empty consumers, so a failed copy adds nothing.
     */
    private fun downloadSticker(fileName:String, stickerResource: StickerResource) {
        Observable.create(ObservableOnSubscribe<StickerInfo> { emitter ->
            FileUtils.copyAsset(context, fileName,
                ThumbnailUtils2.getVideoCacheDir().absolutePath)

            val defaultTimeRange = getDefaultTimeRange()
            val stickerInfo = StickerInfo.build(
                ++stickerIdCounter,
                stickerResource.index,
                start = defaultTimeRange.first,
                end = defaultTimeRange.second)
            emitter.onNext(stickerInfo)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer { LoadingHud.show() })
            .doFinally { LoadingHud.dismiss() }
            .doOnNext(Consumer { stickerInfo->
                addSticker(stickerInfo, stickerResource)
            })
            .doOnError(io.reactivex.internal.functions.Functions.emptyConsumer())
            .subscribe(Consumer { }, Consumer { })
    }

    /**
     * Switches to the Selected layout, then adds the sticker to the list, kit and resources in
     * parallel, selects it and shows its range.
     */
    private fun addSticker(stickerInfo:StickerInfo, stickerResource: StickerResource) {
        this.listState = StickerListState.Selected
        this.setListState(this.listState)
        stickerList.add(stickerInfo)
        this.addStickerToKit(stickerInfo)
        stickerResources.add(stickerResource)
        this.stickerAdapter?.setItems(stickerResources)
        this.tabLayout?.visibility = View.GONE
        selectedSticker = stickerInfo
        this.selectRangeView?.setCutSection(selectedSticker!!.startTime, selectedSticker!!.endTime)
        this.selectRangeView?.visibility = View.VISIBLE
    }

    /**
     * Only type 2 is reported as 2; every other type is reported as 1.
     */
    private fun notifyStickerType(stickerInfo: StickerInfo) {
        if (StickerFactory.instance.getStickerType(stickerInfo.index) == 2) {
            selectStickerListener?.onSelected(2, stickerInfo)
        } else {
            selectStickerListener?.onSelected(1, stickerInfo)
        }
    }

    /**
     * The confirm button is wired here; the close button is wired in initViews to show a dialog.
     */
    private fun inflateViews() {
        val root = LayoutInflater.from(this.context).inflate(R.layout.editor_select_sticker_layout, this, true)
        leftButton = root.findViewById(R.id.left_btn)
        root.findViewById<View>(R.id.right_btn).setOnClickListener {
            this.confirm()
        }
        (root.findViewById<View>(R.id.title) as TextView).setText(R.string.select_sticker_title)
        stickerContainer = root.findViewById(R.id.sticker_container)
        dynamicStickerButton = root.findViewById(R.id.dynamic_sticker)
        staticStickerButton = root.findViewById(R.id.static_sticker)
        thumbnailRecyclerView = root.findViewById(R.id.thumbnail_recycler_view)
        stickerRecyclerView = root.findViewById(R.id.sticker_recycler_view)
        selectRangeView = root.findViewById(R.id.sticker_select_range_view)
        tabLayout = root.findViewById(R.id.tab_layout)
    }

    /**
     * onSelected carries a sticker type and is called from restoreDraft, confirm and cancel;
     * onSelectedChanged is called for each sticker when stickers are reloaded.
     */
    interface SelectStickerListener {
        fun onSelected(stickerType: Int,stickerInfo: StickerInfo)

        fun onSelectedChanged(stickerInfo: StickerInfo)
    }
}
