/*
 * Single callback, which CommentBarrageView fires when resume2 finds no comments.
 */
package com.belraren.mobile.ui.video.view

interface AdapterCallback {

    fun onQueueEmpty()

}
