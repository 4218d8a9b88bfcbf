/*
 * Extends ModeProvider with a getter for a Long timestamp.
 */
package com.belraren.shortvideosdk.entity

interface TimestampSource: ModeProvider {
    fun getTimestamp(): Long
}
