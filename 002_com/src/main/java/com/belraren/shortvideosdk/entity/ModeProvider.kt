/*
 * Single-method contract through which an implementer reports an integer mode.
 */
package com.belraren.shortvideosdk.entity

/**
 * 模式提供
 */
interface ModeProvider {
    fun getMode(): Int
}
