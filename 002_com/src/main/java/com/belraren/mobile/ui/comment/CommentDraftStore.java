/*
 * Keeps one comment draft in CommonPrefs under draftKey, through a shared instance that the holder
 * idiom creates on first getInstance. Saving overwrites the draft and clearing removes it; the
 * detail screen clears it after a successful post.
 */
package com.belraren.mobile.ui.comment;

import app.pref.CommonPrefs;

/**
 * 评论草稿存储类.
 */
public final class CommentDraftStore {
    private final String draftKey = "";

    public CommentDraftStore() {

    }

    public static CommentDraftStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static CommentDraftStore INSTANCE = new CommentDraftStore();
    }

    public void saveDraft(String text) {
        CommonPrefs.getInstance().putString2(draftKey, text);
    }

    public String loadDraft() {
        return CommonPrefs.getInstance().getStringValue(draftKey);
    }

    public void clearDraft() {
        CommonPrefs.getInstance().remove2(draftKey);
    }
}
