/*
 * Wraps one fixed Int index, which getIndex returns unchanged.
 */
package com.belraren.mobile.ui.wall.event

/**
 * Holds an index.
 */
class IndexHolder(private val index: Int) {

    fun getIndex(): Int {
        return index
    }
}
