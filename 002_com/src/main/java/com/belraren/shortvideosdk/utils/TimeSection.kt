package com.belraren.shortvideosdk.utils

/**
 * A stretch of the video [start, end] (ms) where the effect filter with the given index was shown;
 * createTime orders sections made at the same position.
 */
data class TimeSection(val start: Long, val end: Long, val index: Int = 0, val createTime: Long = System.currentTimeMillis())
