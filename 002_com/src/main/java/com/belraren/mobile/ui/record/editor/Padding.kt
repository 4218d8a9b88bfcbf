/*
 * Holds immutable top, bottom, left and right integer offsets as a value type.
 */
package com.belraren.mobile.ui.record.editor

data class Padding(
    val top: Int,
    val bottom: Int,
    val left: Int,
    val right: Int,
)
