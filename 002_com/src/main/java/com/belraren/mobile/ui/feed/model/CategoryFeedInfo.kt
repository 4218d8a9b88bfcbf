package com.belraren.mobile.ui.feed.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The feed of one category (type 2): its id picks the source, its title shows in the back bar.
 */
class CategoryFeedInfo(val categoryId: Int, val title: String?) : FeedInfo(2) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(categoryId)
        dest.writeString(title)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryFeedInfo> {
            override fun createFromParcel(source: Parcel) = CategoryFeedInfo(source.readInt(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<CategoryFeedInfo>(size)
        }
    }
}
