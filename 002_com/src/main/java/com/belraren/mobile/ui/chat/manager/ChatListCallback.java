package com.belraren.mobile.ui.chat.manager;

import com.belraren.mobile.model.chat.ResponseChatList;

class ChatListCallback extends ChatManager.ChatCallback<ChatPage> {
    final ChatManager chatManager;
    final int start;
    final String type;

    ChatListCallback(ChatManager chatManager, Callback<ChatPage> callback, int start, String type) {
        chatManager.super(callback);
        this.chatManager = chatManager;
        this.start = start;
        this.type = type;
    }

    @Override
    public void onChatList(final ResponseChatList chatList) {
        super.onChatList(chatList);

        onSuccess(chatManager.convertToChatList(start, chatManager.pageSize, type, chatList));
        chatManager.notifyUnreadChanged();
    }
}
