package com.belraren.mobile.emojicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

import app.util.NavigationUtils;

import com.belraren.mobile.widgets.mention.MentionEditText;

/**
 * The comment and chat editor: a MentionEditText that takes emoji from EmojiconsView. Typing "@"
 * opens the friend picker for the fragment set here (or the activity), unless mentions are
 * disabled or a saved draft is being put back.
 */
public class EmojiconEditText extends MentionEditText {

    private Fragment currentFragment;
    private boolean enableMentionFriends = true;
    private boolean commentDraft;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    public void setEnableMentionFriends(boolean enable) {
        enableMentionFriends = enable;
    }

    /**
     * True while a saved comment draft is set back into the editor.
     */
    public void setCommenDraft(boolean draft) {
        commentDraft = draft;
    }

    /**
     * Same as insertMention.
     */
    public void addMention(String userId, String moyinId, String displayText, boolean insertAtManually) {
        insertMention(userId, moyinId, displayText, insertAtManually);
    }

    @Override
    protected void openMentionFriends() {
        if (!enableMentionFriends || commentDraft) {
            return;
        }
        if (currentFragment != null) {
            NavigationUtils.navigateToMentionFriendsForResult(currentFragment, getCurrentActivity(), 2);
        } else {
            super.openMentionFriends();
        }
    }
}
