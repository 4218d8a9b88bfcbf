/*
 * Callback delivering a nullable cover string with a Long time.
 */
package com.belraren.mobile.ui.wall.event2

interface StringLongCallback {
    fun onItemTimestamp(cover: String?, time: Long)
}
