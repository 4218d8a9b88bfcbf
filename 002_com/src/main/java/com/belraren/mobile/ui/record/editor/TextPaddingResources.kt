/*
 * Holds a Padding value for each text sticker id, 800 through 804, read through
 * StickerFactory.getTextPadding.
 */
package com.belraren.mobile.ui.record.editor

import android.util.SparseArray

class TextPaddingResources: SparseArray<Padding>() {
    init {
        put(800, Padding(205,68,43,48))
        put(801, Padding(78,103,74,81))
        put(802, Padding(73,138,62,50))
        put(803, Padding(80,124,80,100))
        put(804, Padding(62,80,70,90))
    }
}
