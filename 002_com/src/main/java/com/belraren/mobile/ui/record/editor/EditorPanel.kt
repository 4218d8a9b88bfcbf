/*
 * Defines the contract every editor panel fulfils: it reports its EditorMode, takes an
 * EditorPanelListener, and shows, hides, cancels and confirms itself. It also consumes back
 * presses and accepts video metadata, thumbnails, a saved draft and seek positions from its host.
 */
package com.belraren.mobile.ui.record.editor

import com.belraren.mobile.model.record.DraftInfo
import com.belraren.mobile.ui.record.model.MentionUser

/**
 * 编辑区域
 * 编辑功能面板共用接口
 */
interface EditorPanel {
    /**
     * 获取编辑器编辑模块
     */
    val mEditorMode: EditorMode

    /**
     * 设置子视图监听
     */
    fun setOnSubViewListener(listener: EditorPanelListener)

    /**
     * 显示——编辑模块区域
     */
    fun show()

    /**
     * 隐藏——编辑模块区域
     */
    fun hide()

    /**
     * 返回上级
     */
    fun handleBack(): Boolean

    /**
     * 取消——编辑模块
     */
    fun cancel()

    /**
     * 确认——编辑模块
     */
    fun confirm()

    /**
     * 当前编辑区显示状态
     */
    fun isShowing(): Boolean

    fun setVideoInfo(width: Int, height: Int, duration: Long, frameRate: Float)

    fun setThumbnailList(imagePathList: List<MentionUser>)

    fun restoreDraft(draftInfo: DraftInfo)

    fun seekTo(position: Long)
}
