package com.belraren.mobile.ui.wall.callback

/**
 * Callback receiving a tag
 */
interface TagCallback {
    /**
     * Called with the selected item's tag, which may be null.
     */
    fun onItemSelected(tag: String?)
}
