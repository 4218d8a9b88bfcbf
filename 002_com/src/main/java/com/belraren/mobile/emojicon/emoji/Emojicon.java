package com.belraren.mobile.emojicon.emoji;

/**
 * One entry of an emoji group: the emoji text, or the group's delete key ("/{del").
 */
public class Emojicon {

    private static final String DELETE = "/{del";

    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public static Emojicon fromString(String text) {
        return new Emojicon(text);
    }

    public String getEmoji() {
        return emoji;
    }

    /**
     * True for the entry that deletes one character instead of inserting text.
     */
    public boolean isDelete() {
        return DELETE.equals(emoji);
    }
}
