package com.belraren.mobile.ui.feed.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The feed of the users one follows (type 1), page 1 of the home pager.
 */
class FolloweeFeedInfo : FeedInfo(1) {
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FolloweeFeedInfo> {
            override fun createFromParcel(source: Parcel) = FolloweeFeedInfo()
            override fun newArray(size: Int) = arrayOfNulls<FolloweeFeedInfo>(size)
        }
    }
}
