package com.belraren.shortvideosdk.utils

/**
 * The slots of a renderer's filter chain: one filter per slot; adding to a taken slot replaces
 * the filter there. value is what a draft stores.
 */
enum class FilterIndex(val value: Int) {
    NONE(0),
    PREVIEW_INDEX(1),
    ENCODE_INDEX(2),
    SENSE_ME(3),
    HAIR_COLOR(4)
}
