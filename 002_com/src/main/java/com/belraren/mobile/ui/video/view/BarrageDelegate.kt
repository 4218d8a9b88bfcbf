/*
 * Receives comment lists from CommentBarragePresenter; by default, stop also clears barrages
 * already visible.
 */
package com.belraren.mobile.ui.video.view

import com.belraren.mobile.model.comment.CommentItem

interface BarrageDelegate{

    fun setData(data: List<CommentItem>)

    fun stop(clearVisibleBarrages: Boolean = true)

}
