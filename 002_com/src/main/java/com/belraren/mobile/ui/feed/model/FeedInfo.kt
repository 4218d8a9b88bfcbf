/*
 * Parcelable sealed base for feed entries, each carrying an integer type.
 */
package com.belraren.mobile.ui.feed.model

import android.os.Parcelable

sealed class FeedInfo(open val type: Int) : Parcelable {
}
