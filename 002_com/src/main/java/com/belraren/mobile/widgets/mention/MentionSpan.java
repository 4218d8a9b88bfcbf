/*
 * A mutable record of one mention: the user fields plus a range in the editor text, ordered by
 * start. Its range tests support MentionEditText's selection snapping and backspace handling, and
 * shiftBy lets the text watcher move the range after edits.
 */
package com.belraren.mobile.widgets.mention;

import androidx.annotation.NonNull;

public class MentionSpan implements Comparable<MentionSpan>{
    public String moyinId;
    public String nickName;
    public String displayText;
    public String insertText; // Text shown in editor
    public int start;
    public int end;

    /**
     * Both edges count, so for the range 3..8 a caret at 8 matches.
     */
    boolean containsRange(int selStart, int selEnd) {
        return start <= selStart && end >= selEnd;
    }

    boolean isSameRange(int selStart, int selEnd) {
        // Either order matches, since a selection made from end to start is reported reversed.
        return (start == selStart && end == selEnd) || (start == selEnd && end == selStart);
    }

    public boolean isWithin(int changeStart, int changeEnd) {
        return start >= changeStart && end <= changeEnd;
    }

    boolean overlaps(int selStart, int selEnd) {
        // Only strictly inner edges count: for the range 3..8, a caret at 5 matches but the
        // selection 3..8 does not.
        return (selStart > start && selStart < end) || (selEnd > start && selEnd < end);
    }

    public MentionSpan() {
    }

    /**
     * MentionSpan的构造函数
     */
    public MentionSpan(String moyin_id, String nickName, String insert_text, int start, int end) {
        this.moyinId = moyin_id;
        this.nickName = nickName;
        this.insertText = insert_text;
        this.start = start;
        this.end = end;
        // displayText is always built from nickName, whatever insert_text holds.
        this.displayText = "@" + nickName;
    }

    /**
     * For the range 3..8, 5 gives 2 against 3 and snaps to 3, while 6 gives 3 against 2 and snaps
     * to 8; a tie goes to the end.
     */
    int snapToNearestEdge(int selEnd) {
        int distToStart = selEnd - start;
        int distToEnd = end - selEnd;
        if (distToStart - distToEnd >= 0) {
            return end;
        } else {
            return start;
        }
    }

    public void shiftBy(int delta) {
        start += delta;
        end += delta;
    }

    @Override
    public int compareTo(@NonNull MentionSpan p1) {
        if (start < p1.start) {
            return -1;
        } else if (start == p1.start) {
            return 0;
        } else {
            return 1;
        }
    }
}
