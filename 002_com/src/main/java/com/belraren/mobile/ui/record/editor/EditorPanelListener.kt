/*
 * Defines the callbacks a panel uses to report visibility, its new layout size, cut ranges, time
 * selection and seek requests to its host, and to read the player position.
 */
package com.belraren.mobile.ui.record.editor

/**
 * 编辑区域监听
 */
interface EditorPanelListener {
    /**
     * 可视
     */
    fun onVisibilityChanged(visibility: Int)

    fun onTimeRangeSelected(startMs: Long, endMs: Long)

    /**
     * 编辑区域变换监听
     */
    fun onPanelLayoutChanged(isSubtitle: Boolean, width: Int, height: Int)
    val playerCurrentPosition: Int

    /**
     * 编辑区中的截取状态
     */
    fun onCutRangeChanged(isCut: Boolean, startMs: Long, endMs: Long)

    fun onSeekRequested(position: Int)
}
