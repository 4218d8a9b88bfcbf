/*
 * Shows one category of chat conversations as a paged list, driven by the ChatManager group named
 * by the type argument. For "all" and "followee" a fresh load fetches every chat plus the helper
 * group, which is prepended only for "followee"; other types load their own group's children from
 * offset 0. Pages arrive through loadCallback and either replace the list or are appended,
 * depending on loadingMore, and only pages whose cursor type matches are applied. The group's tree
 * listener keeps the adapter in step with later changes, and a NetworkErrorHelper tracks the list
 * and helper requests under separate keys.
 */
package com.belraren.mobile.ui.chat.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.chat.manager.Callback;
import com.belraren.mobile.ui.chat.manager.ChatManager;
import com.belraren.mobile.ui.chat.manager.ChatPage;
import com.belraren.mobile.ui.chat.manager.TreeNode;
import com.belraren.mobile.ui.chat.manager.TreeNodeListener;
import com.belraren.mobile.ui.chat.view.ChatMessageAdapter;
import com.belraren.shortvideo.R;

import app.log.LogUtils;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ChatMessageListFragment extends BaseFragment {

    private static final String TAG = ChatMessageListFragment.class.getSimpleName();
    /**
     * Keys under which NetworkErrorHelper tracks the chat list and the helper group separately.
     */
    private static final String TYPE_KEY = "type";
    private static final String LIST_KEY = "list";
    private static final String HELP_KEY = "help";
    /**
     * Used when no type argument is given; onCreate falls back to the same value.
     */
    private String messageType = "followee";

    private RecyclerView recyclerView;
    private ChatMessageAdapter listAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Taken from the last page that was applied; gates the scroll listener.
     */
    private boolean hasMore = false;
    /**
     * Set by loadMore so the next page is appended; requestData clears it so a fresh page replaces
     * the list.
     */
    private boolean loadingMore = false;
    private View errorView;
    private NetworkErrorHelper networkErrorHelper;
    private ChatManager chatRoomManager;
    /**
     * Group for messageType, used for the tree listener and for paging in every type.
     */
    private ChatManager.ChatGroup helperRoom;


    /**
     * Mirrors the group's tree changes into the adapter; onChanged is ignored.
     */
    private TreeNodeListener itemListener = new TreeNodeListener() {
        @Override
        public void onFirstChanged(TreeNode item) {
            listAdapter.replaceRoomItem(item);
        }

        @Override
        public void onChanged(TreeNode item) {

        }

        @Override
        public void onChildRemoved(TreeNode item) {
            listAdapter.removeItem(item);
        }

        @Override
        public void onChildAdded(TreeNode item) {
            listAdapter.addItem(item);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int total = listAdapter.getItemCount();
            // With 30 items, paging starts when scrolling stops with position 16 or later visible
            // and more pages exist.
            if (layoutManager.findLastVisibleItemPosition() > total / 2 && newState == RecyclerView.SCROLL_STATE_IDLE
                    && hasMore) {
                loadMore();
            }
        }
    };
    private Callback<ChatPage> loadCallback = new Callback<ChatPage>() {
        @Override
        public void onSuccess(ChatPage page) {
            appendMessages(page.cursor, page.nodes, page.hasMore);
            networkErrorHelper.markLoaded(LIST_KEY);
        }

        @Override
        public void onError() {
            networkErrorHelper.markError(LIST_KEY);
        }
    };

    private void requestData() {
        LogUtils.logVerbose(TAG, "requestData() type=%s", messageType);
        // Cleared first so the page this request returns replaces the list.
        loadingMore = false;
        if (TextUtils.equals(messageType, "all")
                || TextUtils.equals(messageType, "followee")) {
            chatRoomManager.fetchAllChats(loadCallback);
            chatRoomManager.fetchHelperGroup(disposables, new Callback<ChatManager.ChatGroup>() {

                @Override
                public void onSuccess(ChatManager.ChatGroup helper) {
                    // The helper group is fetched for "all" too, but only placed at the top for
                    // "followee".
                    if (TextUtils.equals("followee", messageType)) {
                        LogUtils.logVerbose(TAG, "requestData() setHelperToTopData for followee");
                        LogUtils.logDebug(TAG, JSON.toJSONString(helper));
                        listAdapter.prependItem(helper);
                    }
                    networkErrorHelper.markLoaded(HELP_KEY);
                }

                @Override
                public void onError() {
                    networkErrorHelper.markError(HELP_KEY);
                }
            });
        } else {
            // Other types page their own group from offset 0.
            helperRoom.loadChildren(0, loadCallback);
        }
    }

    private void loadMore() {
        loadingMore = true;
        // The next offset is the group's current child count, e.g. with 20 children loaded the
        // request starts at 20.
        helperRoom.loadChildren(helperRoom.getChildCount(), loadCallback);
    }

    public static ChatMessageListFragment newInstance(String messageType) {
        ChatMessageListFragment fragment = new ChatMessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_KEY, messageType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            messageType = getArguments().getString(TYPE_KEY, "followee");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_message_list, null, false);
        recyclerView = rootView.findViewById(R.id.rv_message_container);
        errorView = rootView.findViewById(R.id.connection_error_container);
        listAdapter = new ChatMessageAdapter();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(layoutManager);
        chatRoomManager = ChatManager.getInstance();
        // The listener is added before requestData, so tree changes made during the first load
        // reach the adapter.
        helperRoom = chatRoomManager.getChatGroup(messageType);
        helperRoom.addListener(itemListener);
        networkErrorHelper = new NetworkErrorHelper(errorView) {
            @Override
            public void onRetry() {
                super.onRetry();
                // Retry posts the reload to the list's queue instead of running it inside the
                // callback.
                recyclerView.post(()->requestData());
            }
        };
        networkErrorHelper.register();
        requestData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        // The listener is removed before the group is dropped, so later tree changes no longer
        // reach this adapter.
        helperRoom.removeListener(itemListener);
        networkErrorHelper.unregister();
        helperRoom = null;
        chatRoomManager = null;
    }

    private void appendMessages(java.lang.String type, java.util.List<TreeNode> messages,
                                boolean more) {
        // A page counts only if its cursor equals this list's type, or is "all" while this list is
        // "followee"; other pages are dropped and hasMore keeps its old value.
        if (TextUtils.equals(type, messageType)
                || (TextUtils.equals("followee", messageType)
                && TextUtils.equals("all", type))) {
            if (loadingMore) {
                for (TreeNode message : messages) {
                    listAdapter.addItem(message);
                }
            } else {
                listAdapter.setItems(messages);
            }
            hasMore = more;
            listAdapter.setNoMore(hasMore);
        }
    }
}
