/*
 * Supplies one static emoji array, filled once at class load by Emojicon factory calls. Its code
 * points start at 0x1f61c, right after the last code point in SmileyEmojis.
 */
package com.belraren.mobile.emojicon.groups;

import com.belraren.mobile.emojicon.emoji.Emojicon;

public class FaceEmojis {
    /**
     * The entries run without gaps from 0x1f61c to 0x1f636, 27 code points, followed by one
     * fromString entry, 28 in all. 0x1f637 sits at the head of CatAndMiscEmojis instead, so this
     * group and that one share no code point.
     */
    public static final Emojicon[] emojis = {
            Emojicon.fromCodePoint(0x1f61c),
            Emojicon.fromCodePoint(0x1f61d),
            Emojicon.fromCodePoint(0x1f61e),
            Emojicon.fromCodePoint(0x1f61f),
            Emojicon.fromCodePoint(0x1f620),
            Emojicon.fromCodePoint(0x1f621),
            Emojicon.fromCodePoint(0x1f622),
            Emojicon.fromCodePoint(0x1f623),
            Emojicon.fromCodePoint(0x1f624),
            Emojicon.fromCodePoint(0x1f625),
            Emojicon.fromCodePoint(0x1f626),
            Emojicon.fromCodePoint(0x1f627),
            Emojicon.fromCodePoint(0x1f628),
            Emojicon.fromCodePoint(0x1f629),
            Emojicon.fromCodePoint(0x1f62a),
            Emojicon.fromCodePoint(0x1f62b),
            Emojicon.fromCodePoint(0x1f62c),
            Emojicon.fromCodePoint(0x1f62d),
            Emojicon.fromCodePoint(0x1f62e),
            Emojicon.fromCodePoint(0x1f62f),
            Emojicon.fromCodePoint(0x1f630),
            Emojicon.fromCodePoint(0x1f631),
            Emojicon.fromCodePoint(0x1f632),
            Emojicon.fromCodePoint(0x1f633),
            Emojicon.fromCodePoint(0x1f634),
            Emojicon.fromCodePoint(0x1f635),
            Emojicon.fromCodePoint(0x1f636),
            Emojicon.fromString("/{del")// 删除
    };
}
