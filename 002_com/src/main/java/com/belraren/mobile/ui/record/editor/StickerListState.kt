package com.belraren.mobile.ui.record.editor

/**
 * Sticker Resource List State
 */
enum class StickerListState {
    /**
     * Declaration order fixes the ordinal values, so reordering the entries changes ordinal().
     */
    Exhibit,

    Selected
}
