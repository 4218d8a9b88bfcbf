/*
 * Callback that receives the chosen sheet item type and the wall item it applies to.
 */
package com.belraren.mobile.widgets.dialog.sheet

import com.belraren.mobile.model.wall.WallItemMoreActionInfo

interface OnMoreActionListener {

    fun onMoreAction(@SheetItem.SheetItemType actionType: Int, info: WallItemMoreActionInfo)
}
