/*
 * Immutable holder of a Long timestamp and an Int count.
 */
package com.belraren.mobile.ui.wall.event2

class LongIntPair(val timestamp: Long, val count: Int)
