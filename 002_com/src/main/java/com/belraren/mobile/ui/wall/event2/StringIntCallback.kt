/*
 * Callback delivering a nullable cover key string with an Int count.
 */
package com.belraren.mobile.ui.wall.event2

interface StringIntCallback {
    fun onItemCount(coverKey: String?, count: Int)
}
