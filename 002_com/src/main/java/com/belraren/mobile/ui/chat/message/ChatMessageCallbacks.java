/*
 * Declares two callback contracts: ChatView for showing user info and chat state, and ItemCallback
 * reporting item removal or selection by group id.
 */
package com.belraren.mobile.ui.chat.message;

import com.belraren.mobile.model.personal.UserInfo;

public class ChatMessageCallbacks {

    public interface ChatView {

        void showUserInfo(UserInfo userInfo);

        void hideStrangerWarning();

        void onReady();
    }

    public interface ItemCallback {

        void onItemRemoved(String groupId);

        void onItemSelected(String groupId);
    }
}
