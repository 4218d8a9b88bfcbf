/*
 * Describes one option in a bottom sheet by its type code. It resolves that code once, at
 * construction, to an icon drawable and a text string resource.
 */
package com.belraren.mobile.widgets.dialog.sheet

import androidx.annotation.IntDef

import com.belraren.shortvideo.R

class SheetItem(@SheetItemType val type: Int) {

    companion object {
        /**
         * These eight codes are the only values SheetItemType allows. A new code needs an entry
         * here, in the IntDef and in both lookups.
         */
        const val TYPE_USE_PROPERTY = 1
        const val TYPE_DOWNLOAD = 2
        const val TYPE_COLLECT = 3
        const val TYPE_UNCOLLECT = 4
        const val TYPE_DELETE = 5
        const val TYPE_EDIT_ANNOUNCEMENT = 6
        const val TYPE_SET_ON_TOP = 7
        const val TYPE_CANCEL_ON_TOP = 8
    }

    /**
     * Property initializers run after the constructor sets type, so img and text see the passed
     * value.
     */
    val iconRes: Int = img(type)
    val textRes: Int = text(type)

    /**
     * With SOURCE retention only lint checks the values. At runtime any Int is accepted and lands
     * in the else branches.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(TYPE_USE_PROPERTY,
            TYPE_DOWNLOAD,
            TYPE_COLLECT,
            TYPE_UNCOLLECT,
            TYPE_DELETE,
            TYPE_EDIT_ANNOUNCEMENT,
            TYPE_SET_ON_TOP,
            TYPE_CANCEL_ON_TOP)
    annotation class SheetItemType

    private fun img(@SheetItemType type: Int): Int {
        // An unknown type falls back to the back icon.
        return when (type) {
            TYPE_USE_PROPERTY -> R.drawable.icon_use_property
            TYPE_DOWNLOAD -> R.drawable.icon_feed_download
            TYPE_COLLECT -> R.drawable.icon_feed_collect
            TYPE_UNCOLLECT -> R.drawable.icon_cancel_collect
            TYPE_DELETE -> R.drawable.icon_delete_story
            TYPE_EDIT_ANNOUNCEMENT -> R.drawable.icon_feed_collect
            TYPE_SET_ON_TOP -> R.drawable.icon_set_on_top
            TYPE_CANCEL_ON_TOP -> R.drawable.icon_cancel_on_top
            else -> R.drawable.icon_back
        }
    }

    private fun text(@SheetItemType type: Int): Int {
        // An unknown type gets 0, which Android never uses as a valid resource id.
        return when (type) {
            TYPE_USE_PROPERTY -> R.string.bottom_sheet_use_property
            TYPE_DOWNLOAD -> R.string.bottom_sheet_download
            TYPE_COLLECT -> R.string.bottom_sheet_collect
            TYPE_UNCOLLECT -> R.string.bottom_sheet_uncollect
            TYPE_DELETE -> R.string.delete_this_story
            TYPE_EDIT_ANNOUNCEMENT -> R.string.edit_club_announcement
            TYPE_SET_ON_TOP -> R.string.put_story_on_top
            TYPE_CANCEL_ON_TOP -> R.string.cancel_story_on_top
            else -> 0
        }
    }
}
