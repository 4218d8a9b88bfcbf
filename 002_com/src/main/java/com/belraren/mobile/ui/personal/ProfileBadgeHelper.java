package com.belraren.mobile.ui.personal;

import android.view.View;
import android.widget.TextView;

import com.belraren.library.http.communication.ConnectionObserver;
import com.belraren.library.http.communication.SocketIOStatus;
import com.belraren.mobile.ui.PushSocketManager;
import com.belraren.mobile.ui.chat.manager.Callback;
import com.belraren.mobile.ui.chat.manager.ChatManager;
import com.belraren.mobile.ui.chat.manager.ChatPage;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.message.MessageCounters;
import com.belraren.mobile.ui.message.UnreadManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The unread badge of the message box: a number (message centre plus chat unread counts) when
 * there is one, else a dot while a refresh is pending, else nothing.
 */
public class ProfileBadgeHelper {
    private final TextView numberView;
    private final View dotView;

    public ProfileBadgeHelper(TextView numberView, View dotView) {
        this.numberView = numberView;
        this.dotView = dotView;
    }

    /** The chats' counts change (a conversation list loaded): the number is counted again. */
    private final ChatManager.ChangeListener chatListener = this::updateVisibility;

    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            ChatManager.getInstance().addChangeListener(chatListener);
        }
    }

    public void unregister() {
        stopWaitingForSocket();
        EventBus.getDefault().unregister(this);
        ChatManager.getInstance().removeChangeListener(chatListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountChanged(MessageCounters counters) {
        updateVisibility();
    }

    /**
     * Asks the server for fresh counts; the answer comes back as a MessageCounters event. The chats'
     * list is fetched too (once the socket has signed in: it connects after Home starts), and its
     * unread counts reach the number through the chats' change listener.
     */
    public void fetchUnread() {
        if (UserSession.getInstance().isLoggedIn()) {
            UnreadManager.getInstance().refresh();
            if (PushSocketManager.getInstance().getSocketStatus() == SocketIOStatus.AUTHENTICATION_SUCCEED) {
                fetchChats();
            } else if (!waitingForSocket) {
                waitingForSocket = true;
                PushSocketManager.getInstance().addConnectionObserver(socketObserver);
            }
        }
    }

    private boolean waitingForSocket;

    private final ConnectionObserver socketObserver = new ConnectionObserver() {
        @Override public void onSocketDisconnected() { }
        @Override public void onSocketIdle() { }
        @Override public void onSocketConnectError() { }
        @Override public void onAuthenticationFailed() { }
        @Override public void onConnected() { }

        @Override
        public void onAuthenticationSucceed() {
            stopWaitingForSocket();
            fetchChats();
        }
    };

    private void stopWaitingForSocket() {
        if (waitingForSocket) {
            waitingForSocket = false;
            PushSocketManager.getInstance().removeConnectionObserver(socketObserver);
        }
    }

    private void fetchChats() {
        ChatManager.getInstance().fetchAllChats(new Callback<ChatPage>() {
            @Override
            public void onSuccess(ChatPage page) {
                // the groups are filled; the change listener counts the number again
            }

            @Override
            public void onError() {
                // the number keeps the message centre's counts
            }
        });
    }

    public void updateVisibility() {
        refreshCount();
        refreshDot();
    }

    public void refreshCount() {
        if (numberView == null) {
            return;
        }
        long count = getCount();
        if (count > 0) {
            numberView.setText(count > 99 ? "99+" : String.valueOf(count));
            numberView.setVisibility(View.VISIBLE);
        } else {
            numberView.setVisibility(View.GONE);
        }
    }

    public void refreshDot() {
        if (dotView == null) {
            return;
        }
        boolean dot = getCount() == 0 && UnreadManager.getInstance().isNeedRefresh();
        dotView.setVisibility(dot ? View.VISIBLE : View.GONE);
    }

    private long getCount() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return 0;
        }
        // The chats' helper group holds the official announcements, which the message centre's total counts already.
        return UnreadManager.getInstance().getTotalCount() + ChatManager.getInstance().getTotalUnreadCount()
                - ChatManager.getInstance().getChatGroup("helper").getBadgeCount();
    }
}
