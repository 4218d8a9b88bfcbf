/*
 * Marks ModeProvider types that can also report a Long timestamp.
 */
package com.belraren.shortvideosdk.entity

interface Timestamped : ModeProvider {
    fun getTimestamp(): Long
}
