package com.belraren.mobile.model.wall

import com.belraren.mobile.widgets.dialog.sheet.SheetItem

/**
 * Base of the more-actions payloads: the options shown in the sheet for one wall item.
 */
open class WallItemMoreActionInfo(val optionItems: List<SheetItem>)
