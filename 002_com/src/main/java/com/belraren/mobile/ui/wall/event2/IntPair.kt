/*
 * Immutable holder of two Int values named first and second.
 */
package com.belraren.mobile.ui.wall.event2

class IntPair(val first: Int, val second: Int)
