/*
 * Removes one leading '#' from a tag and returns empty or unprefixed tags unchanged.
 */
package com.belraren.mobile.ui.record;

public class HashTagUtils {
    public static String removeHashPrefix(String tag) {
        if (tag.length() == 0) {
            return tag;
        }
        if (tag.startsWith("#")) {
            tag = tag.substring(1);
        }
        return tag;
    }
}
