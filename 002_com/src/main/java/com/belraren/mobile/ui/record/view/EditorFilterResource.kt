/*
 * Holds one editor effect's key with its name, icon, selected-icon and color resource ids.
 */
package com.belraren.mobile.ui.record.view

data class EditorFilterResource(val index: Int,
                                val nameId: Int,
                                val imageId: Int,
                                val selectId: Int,
                                val colorId: Int) {

}
