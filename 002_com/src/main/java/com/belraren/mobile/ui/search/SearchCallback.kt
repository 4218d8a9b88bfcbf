/*
 * Lets result rows mark a selected position and control the shared playback.
 */
package com.belraren.mobile.ui.search

interface SearchCallback {
    fun setSelectedPosition(position: Int)

    fun stopPlayback()

    fun playSource(source: String)
}
