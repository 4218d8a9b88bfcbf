/*
 * Callback contract for reporting a changed title string and a changed index.
 */
package com.belraren.mobile.ui.discovery.holder

interface ChangeListener {
    fun onTitleChanged(string: String)

    fun onIndexChanged(index: Int)
}
