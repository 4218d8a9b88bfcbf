/*
 * Each tracked mention's range is replaced with its displayText, "@" plus the nickname. Walking
 * the list backward keeps the offsets of earlier spans valid while later ones change length, which
 * holds when the list is sorted by start.
 */
package com.belraren.mobile.widgets.mention;

import app.log.StringUtils;

import java.util.List;

public class MentionFormatter {
    private static final String TAG = "MentionFormatter";
    public static String replaceMentionsWithText(String processText, List<MentionSpan> mentionSpans) {
        if (StringUtils.isCollectionEmpty(mentionSpans)) {
            return processText;
        }
        StringBuilder builder = new StringBuilder(processText);
        for (int i = mentionSpans.size() - 1; i >= 0; i--) {
            MentionSpan span = mentionSpans.get(i);
            if(span != null && !StringUtils.isTextEmpty(span.displayText)){
                // A range whose start or end lies past the current builder length is skipped.
                if (span.start <= builder.length() && span.end <= builder.length()) {
                    builder.replace(span.start, span.end, span.displayText);
                }
            }
        }

        return  builder.toString();
    }
}
