/*
 * Builds the first emoji group as one static array at class load, with fromCodePoint entries
 * followed by a single fromString entry.
 */
package com.belraren.mobile.emojicon.groups;

import com.belraren.mobile.emojicon.emoji.Emojicon;

public class SmileyEmojis {

    /**
     * Covers 0x1f600 to 0x1f61b in ascending order except 0x1f608, which sits in CatAndMiscEmojis.
     * That gives 27 code points plus the trailing string entry, 28 in all. Together with
     * FaceEmojis and CatAndMiscEmojis, each code point from 0x1f600 to 0x1f640 appears in exactly
     * one group.
     */
    public static final Emojicon[] emojis = {
            Emojicon.fromCodePoint(0x1f600),
            Emojicon.fromCodePoint(0x1f601),
            Emojicon.fromCodePoint(0x1f602),
            Emojicon.fromCodePoint(0x1f603),
            Emojicon.fromCodePoint(0x1f604),
            Emojicon.fromCodePoint(0x1f605),
            Emojicon.fromCodePoint(0x1f606),
            Emojicon.fromCodePoint(0x1f607),
            Emojicon.fromCodePoint(0x1f609),
            Emojicon.fromCodePoint(0x1f60a),
            Emojicon.fromCodePoint(0x1f60b),
            Emojicon.fromCodePoint(0x1f60c),
            Emojicon.fromCodePoint(0x1f60d),
            Emojicon.fromCodePoint(0x1f60e),
            Emojicon.fromCodePoint(0x1f60f),
            Emojicon.fromCodePoint(0x1f610),
            Emojicon.fromCodePoint(0x1f611),
            Emojicon.fromCodePoint(0x1f612),
            Emojicon.fromCodePoint(0x1f613),
            Emojicon.fromCodePoint(0x1f614),
            Emojicon.fromCodePoint(0x1f615),
            Emojicon.fromCodePoint(0x1f616),
            Emojicon.fromCodePoint(0x1f617),
            Emojicon.fromCodePoint(0x1f618),
            Emojicon.fromCodePoint(0x1f619),
            Emojicon.fromCodePoint(0x1f61a),
            Emojicon.fromCodePoint(0x1f61b),
            Emojicon.fromString("/{del")// 删除
    };
}
