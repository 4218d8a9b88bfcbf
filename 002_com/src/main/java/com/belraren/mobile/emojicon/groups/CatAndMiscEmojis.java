/*
 * Holds one static array of emoji entries in display order. It is built once when the class loads:
 * Emojicon.fromCodePoint makes each emoji entry and Emojicon.fromString makes the last entry.
 */
package com.belraren.mobile.emojicon.groups;

import com.belraren.mobile.emojicon.emoji.Emojicon;

public class CatAndMiscEmojis {

    /**
     * The order is 0x1f637, then 0x1f608, then 0x1f638 to 0x1f640, then 0x1f645 to 0x1f64f. That
     * gives 22 code-point entries plus the trailing string entry, 23 in all.
     */
    public static final Emojicon emojis[] = {
            Emojicon.fromCodePoint(0x1f637),
            Emojicon.fromCodePoint(0x1f608),
            Emojicon.fromCodePoint(0x1f638),
            Emojicon.fromCodePoint(0x1f639),
            Emojicon.fromCodePoint(0x1f63a),
            Emojicon.fromCodePoint(0x1f63b),
            Emojicon.fromCodePoint(0x1f63c),
            Emojicon.fromCodePoint(0x1f63d),
            Emojicon.fromCodePoint(0x1f63e),
            Emojicon.fromCodePoint(0x1f63f),
            Emojicon.fromCodePoint(0x1f640),
            Emojicon.fromCodePoint(0x1f645),
            Emojicon.fromCodePoint(0x1f646),
            Emojicon.fromCodePoint(0x1f647),
            Emojicon.fromCodePoint(0x1f648),
            Emojicon.fromCodePoint(0x1f649),
            Emojicon.fromCodePoint(0x1f64a),
            Emojicon.fromCodePoint(0x1f64b),
            Emojicon.fromCodePoint(0x1f64c),
            Emojicon.fromCodePoint(0x1f64d),
            Emojicon.fromCodePoint(0x1f64e),
            Emojicon.fromCodePoint(0x1f64f),
            Emojicon.fromString("/{del")// 删除
    };
}
