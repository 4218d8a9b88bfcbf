/*
 * Manages sticker overlay views that sit on top of a player FrameLayout, with each view stored
 * under an integer id chosen by the caller. Each add method builds a StickerTouchView and sets it
 * up with the icon ids and frame color from the last prepare call. It then gives the view its
 * content and passes it to addStickerToList, which stores it, adds it to the container and leaves
 * only the new sticker editable. The views report back through the EventListener callbacks, which
 * this class uses to switch focus, remove deleted stickers and pass events on to the optional
 * listeners. Positions exchanged with StickerVideoInfo are fractions of the container size, while
 * the views work in pixels.
 */
package com.belraren.shortvideosdk.widget.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.texture.image.AnimationCallback
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker
import com.belraren.shortvideosdk.texture.impl.sticker.motion.AnimationSticker
import com.belraren.shortvideosdk.widget.canvas.EventListener
import com.belraren.shortvideosdk.widget.canvas.StickerTouchView
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo

import java.util.Arrays

/**
 * 基础说明：
 *
 * 本类基于容器FrameLayout实现。
 * 增加贴纸前，可以调用一次prepare来预置所有参数，之后增加的实例都会有预置参数。
 * 增加贴纸时指定的ID值，后续所有编辑修改都以此ID值进行。
 *
 *
 * 贴纸分类：
 *
 * 贴纸分两类，一类是静态图片，一类是GL的动效图。本类通过addSticker(id, bitmap)和addSticker(id, filePath, type)分别实现。
 *
 *
 * 移除贴纸：
 *
 * 调用removeSticker后贴纸就会消失。
 *
 *
 * 使用方法：
 *
 * 1. 创建StickerKit实例。
 *
 * 2. 调用prepare以预置参数，其中颜色可以自定义。
 *
 * 3. 添加贴纸，同时编辑贴纸的位置、缩放和旋转角度。
 *
 * 4. 结束编辑，调用release释放资源。
 */
class StickerKit(private var ctx: Context, private var layoutPlayer: FrameLayout, private var textEditListener: TextEditListener? = null, private var stickerStatusListener: StickerStatusListener? = null, private var videoFps: Float = 30F): EventListener {
    /**
     * Called after a sticker has been removed because its view asked to be deleted.
     */
    interface StickerStatusListener {
        fun onDeleteSticker(id: Int)
    }

    /**
     * Receives the ids passed on from the views' bitmap-change and text-editing callbacks.
     */
    interface TextEditListener {
        fun onBitmapChanged(id: Int)
        fun onTextChanged(id: Int)
    }

    /**
     * Reusing an id overwrites this entry, so every later lookup by that id reaches only the
     * newest view.
     */
    private val stickers = mutableMapOf<Int, StickerTouchView>()

    /**
     * These icon ids stay 0 until prepare is called, while editId starts at -1; they are passed to
     * each new view.
     */
    private var deleteId = 0
    private var rotationId = 0
    private var editId = -1
    private var frameColor = Color.CYAN

    /**
     * Copied into each new view's chooseStickerViaButton, so a change affects only stickers added
     * afterwards.
     */
    private var switchStickerUseButton = false

    /**
     * When isExisted is set, the saved fractional position is turned into pixels; for example,
     * xPosition 0.5 in a 1080-wide container gives x 540. This needs layoutPlayer to be laid out
     * already, because a width of 0 puts the sticker at 0. This path always gives the view the
     * edit icon.
     */
    fun addImageSticker(stickerVideoInfo: StickerVideoInfo, bitmap: Bitmap?, isExisted: Boolean = false) {
        val stickerView = StickerTouchView(ctx, false, this)
        stickerView.chooseStickerViaButton = switchStickerUseButton
        stickerView.existed = isExisted

        if (isExisted) {
            stickerView.initExisted(frameColor, deleteId, rotationId, editId, PointF(stickerVideoInfo.xPosition * layoutPlayer.width.toFloat(), stickerVideoInfo.yPosition * layoutPlayer.height.toFloat()),
                    stickerVideoInfo.scale, stickerVideoInfo.degree, bitmap, stickerVideoInfo.stickerPath, stickerVideoInfo.text)
        } else {
            stickerView.init(frameColor, deleteId, rotationId, editId)
            // For a new sticker, a null bitmap leaves the view's image unset.
            bitmap?.let {
                stickerView.imageBitmap = bitmap
            }
        }
        stickerView.id = stickerVideoInfo.stickerId
        addStickerToList(stickerVideoInfo.stickerId, stickerView)
    }

    /**
     * 增加一个静态图片贴纸，需要指定此贴纸的ID，之后此ID贯穿所有操作。
     * @param id 贴纸的ID。
     * @param bitmap 贴纸的图片资源。
     */
    fun addSticker(id: Int, bitmap: Bitmap, isTextSticker: Boolean = false) {
        val stickerView = StickerTouchView(ctx, false, this)
        stickerView.chooseStickerViaButton = switchStickerUseButton

        // Text stickers use the four-argument init, which also gets the edit icon; other stickers
        // get only the delete and rotation icons.
        if (isTextSticker) {
            stickerView.init(frameColor, deleteId, rotationId, editId)
        } else {
            stickerView.init(frameColor, deleteId, rotationId)
        }
        stickerView.imageBitmap = bitmap
        stickerView.id = id
        addStickerToList(id, stickerView)
    }

    /**
     * 增加一个动态图片贴纸，需要指定此贴纸的ID，之后此ID贯穿所有操作。
     * @param id 贴纸的ID。
     * @param filePath 贴纸的GL资源路径。
     * @param type 动效贴纸类型。
     */
    fun addSticker(id: Int, filePath: String, type: AnimationSticker.StickerType, callback: AnimationCallback? = null, isTextSticker: Boolean = false) {
        // The true flag marks the view as animated, and the kit's videoFps is passed along with
        // the animation source.
        val stickerView = StickerTouchView(ctx, true, this)
        stickerView.chooseStickerViaButton = switchStickerUseButton

        if (isTextSticker) {
            stickerView.init(frameColor, deleteId, rotationId, editId)
        } else {
            stickerView.init(frameColor, deleteId, rotationId)
        }
        stickerView.setAnimationSource(filePath, type, videoFps, callback)
        stickerView.id = id
        addStickerToList(id, stickerView)
    }

    /**
     * 增加一个GL贴纸，需要指定此贴纸的ID，之后此ID贯穿所有操作。
     * @param id 贴纸的ID。
     * @param sticker BaseSticker的实例对象。
     */
    fun addSticker(id: Int, sticker: BaseSticker, isTextSticker: Boolean = false) {
        val stickerView = StickerTouchView(ctx, false, this)
        stickerView.chooseStickerViaButton = switchStickerUseButton

        if (isTextSticker) {
            stickerView.init(frameColor, deleteId, rotationId, editId)
        } else {
            stickerView.init(frameColor, deleteId, rotationId)
        }
        stickerView.setSticker(sticker)
        stickerView.id = id
        addStickerToList(id, stickerView)
    }

    private fun addStickerToList(id: Int, stickerView: StickerTouchView) {
        stickers[id] = stickerView
        // MATCH_PARENT makes each view cover the whole container, so view coordinates match the
        // container size used for the fraction conversions.
        layoutPlayer.addView(stickerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // The new sticker keeps its own editable state, and every other sticker is switched off,
        // so focus moves to the newest one.
        stickers.forEach {
            if (it.key != id) {
                it.value.isEditable = false
            }
        }
    }

    /**
     * 调试日志开启时，以类名为标签输出信息。
     */
    private fun logInfo(vararg messages: Any?) {
        // Called with no arguments, it logs "null". With one argument it logs that argument's
        // toString. With several, Arrays.toString joins them, so ("a", 1) logs "[a, 1]".
        if (DebugLog.isEnabled()) {
            if (messages.isEmpty()) {
                Log.i(StickerKit::class.simpleName, "null")
            } else {
                val message = if (messages.size == 1) {
                    messages[0].toString()
                } else {
                    Arrays.toString(messages)
                }
                Log.i(StickerKit::class.simpleName, message)
            }
        }
    }

    /**
     * 预置参数。
     * @param deleteId 删贴纸小图标ID。
     * @param editId 编辑字幕小图标ID。
     * @param rotationId 控制贴纸小图标ID。
     * @param color 比例框边线颜色。
     */
    fun prepare(deleteId: Int, editId: Int, rotationId: Int, color: Int = Color.CYAN) {
        // Only stickers added after this call use these values; views that already exist keep
        // their icons and color.
        this.deleteId = deleteId
        this.editId = editId
        this.rotationId = rotationId
        frameColor = color
    }

    fun editStickerUseButton(useButton: Boolean) {
        switchStickerUseButton = useButton
    }

    /**
     * 判断某个贴纸ID是否存在。
     */
    fun exist(id: Int): Boolean {
        return stickers[id] != null
    }

    fun getPasterPath(id: Int): String? {
        // The id must be registered, because !! throws for a missing entry; the same holds for the
        // bitmap size getters below.
        return stickers[id]!!.pasterPath
    }

    /**
     * 获取某个贴纸的bitmap高度。
     */
    fun getStickerBitmapHeight(id: Int): Int {
        return stickers[id]!!.imageBitmap.height
    }

    /**
     * 获取某个贴纸的bitmap宽度。
     */
    fun getStickerBitmapWidth(id: Int): Int {
        return stickers[id]!!.imageBitmap.width
    }

    /**
     * 获取某个贴纸的中心点。
     */
    fun getStickerCenterPoint(id: Int): PointF? {
        if (stickers[id] == null) {
            return null
        }

        val center = stickers[id]!!.getCenterPoint()
        // Turns the pixel center into fractions of the container size; for example, center (540,
        // 960) in a 1080x1920 container gives (0.5, 0.5). An unknown id returns null instead.
        val pointF = PointF(center.x / layoutPlayer.width.toFloat(), center.y / layoutPlayer.height.toFloat())

        logInfo("centerPoint $pointF")

        return pointF
    }

    /**
     * 获取某个贴纸的旋转角度。
     */
    fun getStickerDegree(id: Int): Float {
        // An unknown id returns neutral defaults: 0 degrees here and scale 1 below.
        return if (stickers[id] == null) {
            0F
        } else {
            stickers[id]!!.imageDegree
        }
    }

    /**
     * 获取某个贴纸的缩放值。
     */
    fun getStickerScale(id: Int): Float {
        return if (stickers[id] == null) {
            1F
        } else {
            stickers[id]!!.imageScale
        }
    }

    override fun onChangeBitmap(id: Int) {
        logInfo("[onChangeBitmap] id=$id")
        textEditListener?.onBitmapChanged(id)
    }

    /**
     * 移除贴纸的回调。
     */
    override fun onDeleteSticker(id: Int) {
        // The sticker is removed before the listener is told, so the listener sees it already
        // gone.
        removeSticker(id)
        logInfo("Remove sticker id=$id")
        stickerStatusListener?.onDeleteSticker(id)
    }

    /**
     * 选中贴纸的回调。
     */
    override fun onSwitchSticker(id: Int) {
        logInfo("Focus on sticker id=$id")

        // After this loop only the sticker with the matching id is editable; an unknown id leaves
        // every sticker non-editable.
        stickers.forEach {
            if (it.key != id) {
                it.value.isEditable = false
            } else {
                it.value.isEditable = true
            }
        }
    }

    override fun onTextEditing(id: Int) {
        logInfo("[onTextEditing] id=$id")
        textEditListener?.onTextChanged(id)
    }

    /**
     * 程序结束时，调用此函数释放资源。
     */
    fun release() {
        // Releases each view and empties the registry; the views are not detached from
        // layoutPlayer here.
        stickers.forEach {
            it.value.release()
        }
        stickers.clear()
    }

    /**
     * 根据贴纸的ID，移除贴纸。
     */
    fun removeSticker(id: Int) {
        // The id must be registered. The view is detached, then released, then dropped from the
        // map.
        layoutPlayer.removeView(stickers[id])
        stickers[id]!!.release()
        stickers.remove(id)
    }

    fun saveCurrentStickerState(stickerVideoInfo: StickerVideoInfo) {
        // Writes the state back in fractional form, which addImageSticker with isExisted set uses
        // to restore the sticker. The center is unwrapped with !!, so the id must exist.
        stickerVideoInfo.xPosition = getStickerCenterPoint(stickerVideoInfo.stickerId)!!.x
        stickerVideoInfo.yPosition = getStickerCenterPoint(stickerVideoInfo.stickerId)!!.y
        stickerVideoInfo.scale = getStickerScale(stickerVideoInfo.stickerId)
        stickerVideoInfo.degree = getStickerDegree(stickerVideoInfo.stickerId)
        stickerVideoInfo.stickerPath = getPasterPath(stickerVideoInfo.stickerId)
    }

    /**
     * Only stickers added after this call use the new color.
     */
    fun setFrameColor(color: Int) {
        frameColor = color
    }

    fun setPasterPath(id: Int, path: String) {
        stickers[id]!!.pasterPath = path
    }

    /**
     * 设置某个贴纸的中心点。
     */
    fun setStickerCenterPoint(id: Int, xPosition: Float, yPosition: Float) {
        // The point goes to the view without scaling, whereas getStickerCenterPoint returns
        // fractions of the container size.
        stickers[id]!!.setCenterPoint(PointF(xPosition, yPosition))
    }

    /**
     * 设置某个贴纸的旋转值。
     */
    fun setStickerDegree(id: Int, degree: Float) {
        stickers[id]!!.imageDegree = degree
    }

    /**
     * 设置某个贴纸的缩放值。
     */
    fun setStickerScale(id: Int, scale: Float) {
        stickers[id]!!.imageScale = scale
    }

    /**
     * 设置某个贴纸的是否显示。
     */
    fun setVisibility(id: Int, visibility: Int) {
        stickers[id]!!.visibility = visibility

        // Hiding a sticker also turns off editing. Showing one makes it editable without clearing
        // the others, so more than one sticker can be editable at once.
        if (visibility == View.VISIBLE) {
            stickers[id]!!.isEditable = true
        } else {
            stickers[id]!!.isEditable = false
        }
    }
}
