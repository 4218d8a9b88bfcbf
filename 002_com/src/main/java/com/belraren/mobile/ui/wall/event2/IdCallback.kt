/*
 * Callback that hands a single Long id to its implementer.
 */
package com.belraren.mobile.ui.wall.event2

interface IdCallback {
    fun onId(id: Long)
}
