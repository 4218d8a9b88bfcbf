package com.belraren.mobile.ui.chat.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.ui.chat.manager.ChatManager;
import com.belraren.mobile.ui.chat.manager.ChatMessage;
import com.belraren.mobile.ui.chat.manager.TreeNode;
import com.belraren.mobile.ui.chat.manager.TreeNodeListener;
import com.belraren.shortvideo.R;

import app.util.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list of ChatMessageListFragment: ChatGroup rows (helper, official, stranger, club)
 * and ChatSession rows, then a "no more" row once the last page is in.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_END = -1;
    private static final int TYPE_ROOM = 1;
    private static final int TYPE_GROUP = 2;

    private final List<TreeNode> items = new ArrayList<>();
    private boolean endBoxHidden = true;

    /** A row's node that changes in place (a conversation read: its badge) is bound again. */
    private final TreeNodeListener rowListener = new TreeNodeListener() {
        @Override
        public void onChanged(TreeNode node) {
            int index = items.indexOf(node);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }

        @Override
        public void onChildAdded(TreeNode child) {
        }

        @Override
        public void onFirstChanged(TreeNode child) {
        }

        @Override
        public void onChildRemoved(TreeNode child) {
        }
    };

    public void setItems(List<TreeNode> nodes) {
        // A pinned helper group stays on top when a page of sessions arrives.
        TreeNode pinned = !items.isEmpty() && items.get(0) instanceof ChatManager.ChatGroup ? items.get(0) : null;
        items.clear();
        if (pinned != null && (nodes == null || !nodes.contains(pinned))) {
            items.add(pinned);
        }
        if (nodes != null) {
            items.addAll(nodes);
        }
        notifyDataSetChanged();
    }

    public void addItem(TreeNode node) {
        if (!items.contains(node)) {
            items.add(node);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void prependItem(TreeNode node) {
        items.remove(node);
        items.add(0, node);
        notifyDataSetChanged();
    }

    public void removeItem(TreeNode node) {
        int index = items.indexOf(node);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /** A session with a new latest message moves up, below a pinned group. */
    public void replaceRoomItem(TreeNode node) {
        // A group left empty reports a null first child; its last child went through removeItem.
        if (node == null) {
            return;
        }
        items.remove(node);
        int top = !items.isEmpty() && items.get(0) instanceof ChatManager.ChatGroup ? 1 : 0;
        items.add(Math.min(top, items.size()), node);
        notifyDataSetChanged();
    }

    /** hasMore true hides the trailing "no more" row. */
    public void setNoMore(boolean hasMore) {
        endBoxHidden = hasMore;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + (endBoxHidden ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) {
            return TYPE_END;
        }
        return items.get(position) instanceof ChatManager.ChatGroup ? TYPE_GROUP : TYPE_ROOM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_END) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_message_end_box, parent, false)) {
            };
        }
        return new NodeHolder(inflater.inflate(R.layout.item_message_user_box, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NodeHolder) {
            TreeNode node = items.get(position);
            node.removeListener(rowListener);
            node.addListener(rowListener);
            ((NodeHolder) holder).bind(node);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // The nodes outlive the list (ChatManager keeps them).
        for (TreeNode node : items) {
            node.removeListener(rowListener);
        }
    }

    static class NodeHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatarView;
        final TextView nameText;
        final TextView peekText;
        final TextView unreadText;

        NodeHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_avatar);
            nameText = itemView.findViewById(R.id.user_name);
            peekText = itemView.findViewById(R.id.peek_text);
            unreadText = itemView.findViewById(R.id.unread_count);
        }

        private static int groupTitle(String type) {
            if ("stranger".equals(type)) {
                return R.string.chat_group_stranger_title;
            } else if ("helper".equals(type)) {
                return R.string.chat_group_helper_title;
            } else if ("club".equals(type)) {
                return R.string.chat_group_club_helper_title;
            }
            return R.string.chat_group_official_title;
        }

        void bind(TreeNode node) {
            ChatMessage message = node.getMessage();
            String peek = "";
            if (message != null) {
                peek = message.type == 2
                        ? itemView.getContext().getString(R.string.chat_message_peek_image_text)
                        : message.text;
            }
            peekText.setText(peek);
            int badge = node.getBadgeCount();
            unreadText.setVisibility(badge > 0 ? View.VISIBLE : View.GONE);
            unreadText.setText(String.valueOf(badge));
            if (node instanceof ChatManager.ChatGroup) {
                ChatManager.ChatGroup group = (ChatManager.ChatGroup) node;
                String title = itemView.getContext().getString(groupTitle(group.getType()));
                nameText.setText(title);
                itemView.setOnClickListener(v ->
                        NavigationUtils.navigateToChatList(v.getContext(), title, group.getType()));
            } else {
                ChatManager.ChatSession session = (ChatManager.ChatSession) node;
                nameText.setText(session.getName());
                if (!TextUtils.isEmpty(session.getId())) {
                    ImageLoaderHelper.getLoader().displayImage(session.getId(), avatarView);
                }
                boolean club = "club".equals(session.getType())
                        || session.getGroup() != null && "club".equals(session.getGroup().getType());
                itemView.setOnClickListener(v ->
                        NavigationUtils.navigateToChatMessageWithType(v.getContext(), session.getName(),
                                session.getSessionId(),
                                session.getGroup() != null && "followee".equals(session.getGroup().getType()),
                                session.getId(), club ? "club" : "msg"));
            }
        }
    }
}
