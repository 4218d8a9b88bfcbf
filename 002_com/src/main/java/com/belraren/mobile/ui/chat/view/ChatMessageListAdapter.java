package com.belraren.mobile.ui.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.ui.chat.model.ChatListItem;
import com.belraren.mobile.ui.chat.model.ChatMessage;
import com.belraren.mobile.ui.chat.model.Conversation;
import com.belraren.mobile.ui.chat.model.GroupListener;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.shortvideo.R;

import shared.common.app.support.Navigator;
import shared.common.app.support.Tracker;
import app.log.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Positions 0..size-1 are messages; position size is the trailing "no more" row, present only
 * while endBoxHidden is false.
 */
public class ChatMessageListAdapter extends RecyclerView.Adapter<ChatMessageListAdapter.BaseViewHolder> {
    static final String TAG = "ChatMessageListAdapter";

    private static final int TYPE_END = -1;
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_ROOM = 1;
    private static final int TYPE_GROUP = 2;

    private Context context;
    private List<ChatListItem> messages = new ArrayList<>();
    private boolean endBoxHidden = false;
    private SparseArray<String> typeNames;

    public ChatMessageListAdapter(Context context) {
        this.context = context;
        // These labels are used only in the view-type log line, so the keys must match the TYPE_
        // constants. SparseArray also accepts the negative TYPE_END key.
        typeNames = new SparseArray<>(4);
        typeNames.append(TYPE_END, "NO_MORE");
        typeNames.append(TYPE_UNKNOWN, "UNKNOWN");
        typeNames.append(TYPE_ROOM, "ROOM");
        typeNames.append(TYPE_GROUP, "GROUP");
    }

    abstract class BaseViewHolder<T extends ChatListItem> extends ChatItemViewHolder<T> {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Types 1, 3 and 4 show their raw text and type 2 shows an image placeholder. Any other
         * type falls back to the "no more" string.
         */
        String getPeekText(@NonNull ChatMessage firstMessage) {
            if (firstMessage.type == 1 || firstMessage.type == 3 || firstMessage.type == 4) {
                return firstMessage.text;
            } if (firstMessage.type == 2) { // 图片消息
                return context.getString(R.string.chat_message_peek_image_text);
            }
            return context.getString(R.string.chat_message_list_no_more_text);
        }
    }

    /**
     * The end row carries no data, and onBindViewHolder never calls its bind.
     */
    class EndViewHolder extends BaseViewHolder<Conversation.Group> {
        EndViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(Conversation.Group message) {

        }
    }

    class GroupViewHolder extends BaseViewHolder<Conversation.Group> {
        GroupViewHolder(View itemView) {
            super(itemView);
        }

        Conversation.Group groupMessage;

        /**
         * Unknown names fall back to the official icon. A null name throws NullPointerException in
         * the String switch.
         */
        private int getGroupIcon(String name) {
            switch (name) {
                case "official":
                    return R.drawable.ic_chat_group_official;
                case "stranger":
                    return R.drawable.ic_chat_group_stranger;
                case "helper":
                    return R.drawable.ic_chat_group_helper;
                case "club":
                    return R.drawable.ic_chat_group_club_helper;
                default:
                    return R.drawable.ic_chat_group_official;
            }
        }

        private int getGroupTitle(String name) {
            switch (name) {
                case "official":
                    return R.string.chat_group_official_title;
                case "stranger":
                    return R.string.chat_group_stranger_title;
                case "helper":
                    return R.string.chat_group_helper_title;
                case "club":
                    return R.string.chat_group_club_helper_title;
                default:
                    return R.string.chat_group_official_title;
            }
        }

        GroupListener groupListener = new GroupUpdateListener(this);

        @Override
        protected void recycle() {
            super.recycle();
            if (groupMessage != null) {
                // The lock is the TAG string constant, so every holder of this class shares it.
                synchronized (TAG) {
                    groupMessage.addGroupListener(groupListener);
                    groupMessage = null;
                }
            }
        }

        /**
         * Requires groupMessage to be set by bind first. A stranger group hides its peek when
         * stranger messages are off. Helper groups show the icon from the message, and all others
         * show the sender avatar.
         */
        void updatePeekMessage() {
            LogUtils.logFormat(TAG, "updatePeekMessage() msg=%s", new Object[]{JSON.toJSONString(groupMessage)});
            if (TextUtils.equals(groupMessage.getGroupType(), "stranger")
                    && !LoginManager.getInstance().isStrangerMessageEnabled()) {
                peekText.setVisibility(View.GONE);
                return;
            }
            ChatMessage firstMessage = groupMessage.getFirstMessage();
            LogUtils.logFormat(TAG, "updatePeekMessage() firstchat=%s", new Object[]{JSON.toJSONString(firstMessage)});
            if (firstMessage == null) {
                peekText.setVisibility(View.GONE);
            } else {
                peekText.setVisibility(View.VISIBLE);
                peekText.setText(getPeekText(firstMessage));
                switch (groupMessage.getGroupType()) {
                    case "helper": {
                        showIconAvatar(true);
                        setIconUrl(firstMessage.iconUrl);
                        break;
                    }
                    default: {
                        showIconAvatar(false);
                        setAvatar(firstMessage.sender);
                        break;
                    }

                }
            }
        }

        @Override
        protected void bind(Conversation.Group message) {
            LogUtils.log(TAG, "ChatGroupViewHolder.bind()");
            this.groupMessage = message;
            nameText.setText(getGroupTitle(message.getGroupType()));
            setUnreadCount(message.getUnreadCount());
            setIconResource(getGroupIcon(message.getGroupType()));
            itemView.setOnClickListener(null);

            // The listener captures this bind's message. Group types outside the four cases report
            // no tracking event.
            itemView.setOnClickListener(v -> {

                switch (message.getGroupType()) {
                    case "official":
                        new Tracker.Builder().setHasUnread(message.getUnreadCount() > 0).report("chat_official_click");
                        break;
                    case "stranger":
                        new Tracker.Builder().setHasUnread(message.getUnreadCount() > 0).report("chat_stranger_click");
                        break;
                    case "helper":
                        new Tracker.Builder().setHasUnread(message.getUnreadCount() > 0).report("chat_assistant_click");
                        break;
                    case "club":
                        new Tracker.Builder().setHasUnread(message.getUnreadCount() > 0).report("chat_club_assistant_click");
                        break;
                }

                // A helper group opens by the first message's chatId and clears its unread count
                // locally. Without a first message, the click only reports tracking.
                if (TextUtils.equals(message.getGroupType(), "helper")) {
                    ChatMessage firstMessage = groupMessage.getFirstMessage();
                    if(firstMessage==null){
                        return;
                    }
                    Navigator.openHelperChat(context, nameText.getText().toString(), firstMessage.chatId);
                    message.clearUnread();
                    setUnreadCount(0L);
                } else {
                    Navigator.openChatGroup(itemView.getContext(), nameText.getText().toString(), message.getGroupType());
                }
            });
            setUnreadCount(groupMessage.getUnreadCount());
            updatePeekMessage();
            // Registered after the initial render so that later group changes go through
            // groupListener.
            groupMessage.addGroupListener(groupListener);
        }
    }

    class RoomViewHolder extends BaseViewHolder<Conversation.Room> {
        RoomViewHolder(View itemView) {
            super(itemView);
        }

        Conversation.Room roomMessage;

        Conversation.RoomListener roomListener = new RoomUpdateListener(this);

        /**
         * Assumes bind has already run, because roomMessage is dereferenced here.
         */
        @Override
        protected void recycle() {
            super.recycle();
            roomMessage.removeRoomListener(roomListener);
        }

        @Override
        protected void bind(Conversation.Room message) {
            LogUtils.log(TAG, "ChatRoomViewHolder.bind()");
            this.roomMessage = message;
            nameText.setText(message.getName());
            itemView.setOnClickListener(v -> {
                new Tracker.Builder().setHasUnread(message.getUnreadCount() > 0).report(
                        "chat_msg_click");
                Navigator.openChatRoom(itemView.getContext(), message.getName(), message.getRoomId());
            });
            refreshRoomView();
            message.addRoomListener(roomListener);
        }

        /**
         * A hidden stranger room sets empty text rather than GONE. With no last message, the peek
         * text and avatar are left unchanged. Time and unread count are always refreshed.
         */
        final void refreshRoomView() {
            if (roomMessage == null) return;
            if (roomMessage.getGroup() != null
                    && TextUtils.equals(roomMessage.getGroup().getGroupType(), "stranger")
                    && !LoginManager.getInstance().isStrangerMessageEnabled()) {
                peekText.setText("");
            } else {
                ChatMessage message = roomMessage.getLastMessage();
                if (message != null) {
                    peekText.setText(getPeekText(message));
                    setAvatar(message.sender);
                }
            }
            setTime(roomMessage.getLastMessageTime());
            setUnreadCount(roomMessage.getUnreadCount());
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_UNKNOWN and any other value get a RoomViewHolder. Group and room rows share one
        // layout.
        switch (viewType) {
            case TYPE_END:
                return new EndViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_message_end_box, parent, false));
            case TYPE_GROUP:
                return new GroupViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_message_user_box, parent, false));
            case TYPE_ROOM:
            default:
                return new RoomViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_message_user_box, parent, false));
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The end row sits at position messages.size(), where get would throw
        // IndexOutOfBoundsException.
        if (!(holder instanceof EndViewHolder)) {
            ChatListItem chatMessage = messages.get(position);
            holder.bind(chatMessage);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // When the box is hidden, getItemCount excludes this position, so it never reaches here.
        if (position == messages.size() && !endBoxHidden) {
            type = TYPE_END;
        } else {
            ChatListItem message = messages.get(position);
            if (message instanceof Conversation.Room) {
                type = TYPE_ROOM;
            } else if (message instanceof Conversation.Group) {
                type = TYPE_GROUP;
            } else {
                type = TYPE_UNKNOWN;
            }
        }
        // The log string is formatted on every call.
        LogUtils.log(TAG, String.format("getItemViewType(position=%s) = %s", position, typeNames.get(type)));
        return type;
    }

    @Override
    public int getItemCount() {
        // With 5 messages there are 6 rows while the end box shows, and 5 while it is hidden.
        return messages.size() + (endBoxHidden ? 0 : 1);
    }

    /**
     * Element references are copied into the internal list, so later changes to the caller's
     * collection do not affect it.
     */
    public void replaceMessages(Collection<ChatListItem> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public void addMessage(ChatListItem chatMessage) {
        messages.add(chatMessage);
        notifyDataSetChanged();
    }

    /**
     * Duplicates are detected with equals. The list is still refreshed when nothing was inserted.
     */
    public void prependMessage(ChatListItem chatMessage) {
        if (!messages.contains(chatMessage)) {
            messages.add(0, chatMessage);
        }
        notifyDataSetChanged();
    }

    /**
     * A missing item leaves the list unchanged but still triggers a refresh.
     */
    public void removeMessage(ChatListItem chatMessage) {
        messages.remove(chatMessage);
        notifyDataSetChanged();
    }

    /**
     * Moves a room to the index of the first room, so leading groups stay in front. For example,
     * [G1, G2, R1, R2, R3] with R3 becomes [G1, G2, R3, R1, R2]. If it is already first, the
     * method returns without refreshing. Non-room arguments are ignored.
     */
    public void moveRoomMessageToTop(ChatListItem chatMessage) {
        if (chatMessage instanceof Conversation.Room) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) instanceof Conversation.Room) {
                    if (messages.get(i) == chatMessage) {
                        return;
                    }
                    // chatMessage sits after index i, so removing it does not shift i. An item not
                    // yet in the list is inserted anyway.
                    messages.remove(chatMessage);
                    messages.add(i, chatMessage);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes only when the flag actually changes.
     */
    public void setEndBoxHidden(boolean hide) {
        if (this.endBoxHidden != hide) {
            this.endBoxHidden = hide;
            notifyDataSetChanged();
        }
    }

}
