/*
 * Immutable holder of a Long time and an Int index.
 */
package com.belraren.mobile.ui.wall.event2

class LongIntHolder(val time: Long, val index: Int)
