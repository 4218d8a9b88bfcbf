/*
 * Keeps MentionSpan objects in one process-wide singleton, created lazily through the holder-class
 * idiom the first time getInstance is called.
 */
package com.belraren.mobile.ui.comment;

import com.belraren.mobile.widgets.mention.MentionSpan;

import java.util.ArrayList;
import java.util.List;

public class MentionCache {
    /**
     * getMentions returns this live list, so callers' changes affect the cache; addMentions
     * appends without removing duplicates.
     */
    private List<MentionSpan> mentions = new ArrayList<>();

    private static class SingletonHolder {
        private static MentionCache INSTANCE = new MentionCache();
    }

    private MentionCache() {
    }

    public static MentionCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addMentions(List<MentionSpan> spanList) {
        mentions.addAll(spanList);
    }

    public List<MentionSpan> getMentions() {
        return mentions;
    }

    public void clearMentions() {
        mentions.clear();
    }
}
