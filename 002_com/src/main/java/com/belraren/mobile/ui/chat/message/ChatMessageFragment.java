/*
 * Shows one chat conversation: a reversed message list fed by a ChatManager session, an input bar
 * for text, emoji and album images, and a follow prompt for strangers. onCreateView reads the
 * arguments, binds views, then opens the session for userId and reloads its history before input
 * and warning setup, which both read the session's group type (chatType). The session listener
 * pushes loaded, added and removed messages into the adapter, while the scroll listener asks the
 * session for older pages and a counter tracks unseen incoming messages. A presenter loads the
 * profile and follow state and calls back through the ChatView methods; club invitation buttons go
 * to a repository whose results update the message's invitation status. onDestroyView detaches
 * from the session and drops it until the view is created again.
 */
package com.belraren.mobile.ui.chat.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.emojicon.EmojiconEditText;
import com.belraren.mobile.emojicon.EmojiconsView;
import com.belraren.mobile.model.chat.ChatClubInviteMessageExtra;
import com.belraren.mobile.model.chat.ChatClubJumpLinkMessage;
import com.belraren.mobile.model.club.ClubInvitationInfo;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.chat.album.AlbumActivity;
import com.belraren.mobile.ui.chat.album.PhotoActivity;
import com.belraren.mobile.ui.chat.dialog.ChatMessageOptionDialog;
import com.belraren.mobile.ui.chat.manager.ChatManager;
import com.belraren.mobile.ui.chat.manager.ChatMessage;
import com.belraren.mobile.ui.chat.view.ChatClubMessageAdapter;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.input.InputAwareLayout;
import com.belraren.mobile.widgets.input.InputPanel;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;
import app.repository.ClubMemberRepository;
import app.util.AnimationHelper;
import app.util.NavigationUtils;
import app.util.UriRouter;
import app.util.AppAnalytics.EventParamsBuilder;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageFragment extends BaseFragment implements ChatMessageCallbacks.ChatView {

    private static final String TAG = ChatMessageFragment.class.getSimpleName();
    /**
     * Argument keys read by readArguments and setupStrangerWarning; ARG_MESSAGE_TYPE is public,
     * unlike the others.
     */
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_USER_NAME = "user_name";
    private static final String ARG_FOLLOWED = "followed";
    private static final String ARG_AVATAR = "avatar";
    public static final String ARG_MESSAGE_TYPE = "message_type";
    private View rootView;
    private EmojiconsView emojiconsView;
    private LinearLayoutManager layoutManager;
    private String userName;
    private String userId;
    /**
     * Type taken from the arguments; "club" hides the input bar and every follow and warning view,
     * independent of chatType.
     */
    private String messageType;
    private TextView warningView;
    private ConstraintLayout followContainer;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView imIdView;
    private InputAwareLayout inputLayout;
    private InputPanel inputPanel;
    private EmojiconEditText editor;
    private ImageView sendButton;
    private RecyclerView messageList;
    private ChatClubMessageAdapter adapter;
    private ChatPresenter presenter;
    private View notFollowContainer;
    private TextView followView;
    private TextView newMessageView;
    private View connectionErrorView;
    private NetworkErrorHelper networkErrorHelper;

    /**
     * Set in setupMessageList and null after onDestroyView; showUserInfo is the only method that
     * checks it for null before use.
     */
    private ChatManager.ChatSession chatRoom;

    /**
     * Incoming messages from others that arrived while the newest message was out of view; shown
     * as the badge in newMessageView.
     */
    private int newMessageCount = 0;
    /**
     * Copied from each history callback, so the scroll listener stops requesting pages once the
     * session reports no more.
     */
    private boolean hasMoreHistory = true;
    private LinearLayout followButtonContainer;
    /**
     * Group type of the session, left null when it has no group; "club" hides the input bar and
     * the report option and makes avatar taps open the club page.
     */
    private String chatType;
    private ChatMessageOptionDialog optionDialog;
    /**
     * Request code pairing the album launch in setupInput with onActivityResult.
     */
    private final int REQUEST_ALBUM = 9527;
    private ClubMemberRepository clubInviteRepository;
    private ImageView imageButton;

    /**
     * If the emoji drawer is the current input the toggle brings up the soft keyboard; otherwise
     * it opens the drawer in the keyboard's place.
     */
    private InputPanel.ToggleListener inputPanelListener = new InputPanel.ToggleListener() {
        @Override
        public void onToggle() {
            if (inputLayout.getCurrentInput() == emojiconsView) {
                inputLayout.showSoftKeyboard(editor);
            } else {
                inputLayout.showInput(editor, emojiconsView);
            }
        }
    };

    /**
     * Empty on purpose; registered on the emoji view in setupInput.
     */
    private EmojiconsView.EmojiStateListener emojiStateListener = () -> {
    };
    /**
     * While the emoji view shows its lock the host's slide gesture is locked, except where
     * lockActivity skips it.
     */
    private EmojiconsView.LockListener emojiLockListener = new EmojiconsView.LockListener() {
        @Override
        public void onLockShown() {
            lockActivity();
        }

        @Override
        public void onLockHidden() {
            unlockActivity();
        }
    };
    /**
     * Session events for this conversation; added in setupMessageList and removed in
     * onDestroyView.
     */
    private ChatManager.ChatListener chatRoomListener = new ChatManager.ChatListener() {

        @Override
        public void onHistoryLoaded(String lastIndex, List<ChatMessage> messages, boolean more) {
            LogUtils.logVerbose(TAG, "onMessageHistoryArrived(lastIndex=%s, hasMore=%s)", lastIndex, more);

            // A null lastIndex marks the first page: it replaces the list and jumps to position 0,
            // the newest message in the reversed layout. A non-null index adds older messages to
            // the existing ones.
            if (messages != null && messages.size() > 0) {
                if (lastIndex == null) {
                    adapter.setMessages(messages);
                    messageList.scrollToPosition(0);
                } else {
                    adapter.addMessages(messages);
                }
            }
            // Messages are marked read only while the fragment is resumed and visible.
            if (isResumed() && isVisible()) {
                refreshMessages();
            }
            // Updated even for an empty page, so an empty last page still stops paging.
            hasMoreHistory = more;
        }

        @Override
        public void onMessageRemoved(ChatMessage msg) {
            LogUtils.logVerbose(TAG, "onMessageRemoved()");
            adapter.removeMessage(msg);
        }

        @Override
        public void onMessageAdded(ChatMessage msg) {
            LogUtils.logVerbose(TAG, "onMessageAdded()");
            adapter.addMessage(msg);
            // Position 0 is the newest message; if the user is scrolled away and the message comes
            // from someone else, the badge grows instead of marking read. The user's own messages,
            // or any message while at the bottom, mark the session read.
            if (layoutManager.findFirstVisibleItemPosition() != 0 && !TextUtils.equals(msg.userId, UserSession.getInstance().getUserId())) {
                updateNewMessageCount(newMessageCount + 1);
            } else {
                if (isResumed() && isVisible()) {
                    refreshMessages();
                }
            }
            // Checked again after the insert so a user already at the newest message follows the
            // new one down.
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                messageList.smoothScrollToPosition(0);
            }
        }

        @Override
        public void onSessionClosed(ChatManager.ChatSession chatRoom) {
            LogUtils.logVerbose(TAG, "onChatRoomRemoved()");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onReset() {
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // With 40 items loaded, total / 2 is 20, so a page is requested whenever scrolling
            // stops with position 21 or higher visible and more history exists.
            int total = adapter.getItemCount();
            // Past half of the loaded messages: load older history from the last one's index
            if (layoutManager.findLastVisibleItemPosition() > total / 2 && newState == RecyclerView.SCROLL_STATE_IDLE
                    && hasMoreHistory) {
                // The cursor for the next older page is the extra of the last message held by the
                // session, not taken from the adapter.
                String index = chatRoom.getMessages().get(chatRoom.getMessages().size() - 1).extra;
                chatRoom.loadHistory(index);
            }
            // Resting on the newest message clears the unseen badge.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && layoutManager.findFirstVisibleItemPosition() == 0
                    && newMessageCount != 0) {
                updateNewMessageCount(0);
            }
        }
    };
    private ChatClubMessageAdapter.ChatClubActionListener messageActionListener = new ChatClubMessageAdapter.ChatClubActionListener() {
        @Override
        public void onImageClick(ChatMessage msg) {
            Bundle args = new Bundle();
            ArrayList<String> photos = new ArrayList<>();
            photos.add(msg.src);
            args.putStringArrayList("photos", photos);
            // The photo viewer gets a one-item photos list with this message's image and selection
            // set to false.
            Intent intent = new Intent(getContext(), PhotoActivity.class);
            intent.putStringArrayListExtra("photos", photos);
            intent.putExtra("selection", false);
            startActivity(intent);
        }

        @Override
        public void onMessageLongClick(ChatMessage msg) {
            // A new listener is set on every long press, so report and delete act on the message
            // pressed last; the shared dialog is shown only if it is not already up.
            optionDialog.setOptionListener(new ChatMessageOptionDialog.OptionListener() {
                @Override
                public void onReport() {
                    chatRoom.reportMessage(msg);
                    optionDialog.dismiss();
                }

                @Override
                public void onDelete() {
                    chatRoom.deleteMessage(msg);
                    optionDialog.dismiss();
                }
            });
            if (!optionDialog.isShowing()) {
                optionDialog.show();
            }
        }

        @Override
        public void onAvatarClick(ChatMessage msg) {
            if (msg == null) {
                LogUtils.logWtf(TAG, "onChatMessageHeadClick() msg is null, return!");
                return;
            }

            LogUtils.logVerbose(TAG, "onChatMessageHeadClick() msg=%s", JSON.toJSONString(msg));

            if (isClubChat()) { // 俱乐部聊天，点击进入俱乐部主页
                // Passes the conversation's userId as the club id, not the sender of the message.
                NavigationUtils.navigateToClubMainPage(getActivity(), userId);
            } else {
                // Outside club chats the avatar opens the profile of the message's sender.
                NavigationUtils.navigateToPersonal(getActivity(), msg.userId);
            }
        }

        @Override
        public void onOpenClick(ChatMessage msg) {
            LogUtils.logVerbose(TAG, "onChatMessageJoinedClick() msg=%s", JSON.toJSONString(msg));
            // Any failure here, including a message without invitation data, is only logged.
            try {
                NavigationUtils.navigateToClubMainPage(getActivity(), msg.clubInvite.extra.club_id);
            } catch (Exception e) {
                LogUtils.logWtf(TAG, e.toString());
            }
        }

        @Override
        public void onAcceptClick(ChatMessage msg) {
            if (msg == null) {
                LogUtils.logWtf(TAG, "onChatMessageAcceptClick() chatMessage is null, return!");
                return;
            }

            LogUtils.logVerbose(TAG, "onChatMessageAcceptClick() msg=%s", JSON.toJSONString(msg));
            // Only msg itself is null-checked, so the message must carry clubInvite.
            ChatClubInviteMessageExtra invExtra = msg.clubInvite.extra;
            if (clubInviteRepository != null && invExtra != null) {
                // An invitation with a link opens that link through UriRouter and skips the
                // repository call.
                if (!TextUtils.isEmpty(invExtra.link)) {
                    UriRouter.open(getActivity(), invExtra.link);
                } else {
                    handleClubInvitation(true, invExtra.club_id, invExtra.inv_id, msg);
                }
            }
        }

        @Override
        public void onDeclineClick(ChatMessage msg) {
            if (msg == null) {
                LogUtils.logWtf(TAG, "onChatMessageDeclineClick() chatMessage is null, return!");
                return;
            }

            LogUtils.logVerbose(TAG, "onChatMessageDeclineClick() msg=%s", JSON.toJSONString(msg));

            // Declining always goes to the repository when extra is present, whether or not a link
            // is set.
            ChatClubInviteMessageExtra invExtra = msg.clubInvite.extra;
            if (invExtra != null) {
                handleClubInvitation(false, invExtra.club_id, invExtra.inv_id, msg);
            }
        }

        @Override
        public void onJumpLinkClick(ChatClubJumpLinkMessage msg) {
            LogUtils.logVerbose(TAG, "onChatMessageJumpLinkClick() msg=%s", JSON.toJSONString(msg));
            if (!TextUtils.isEmpty(msg.link)) {
                UriRouter.open(getActivity(), msg.link);
            }
        }
    };

    // When the layout shrinks (e.g. keyboard shown), keep the newest message in view
    private View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (bottom < oldBottom) {
            // Delayed by 100 ms so the scroll runs after the list has been laid out at its new
            // height; an empty list is left alone.
            messageList.postDelayed(() -> {
                if (messageList != null && adapter.getItemCount() > 0) {
                    messageList.scrollToPosition(0);
                }
            }, 100);
        }
    };
    /**
     * Rapid repeat taps are dropped; a tap sends an analytics event and asks the presenter to
     * follow userId.
     */
    private View.OnClickListener followClickListener = v -> {
        if (AnimationHelper.isDoubleClick()) {
            return;
        }
        new EventParamsBuilder().send("chat_warning_follow_click");
        presenter.follow(userId);
    };

    /**
     * Called on resume and whenever content arrives while the fragment is visible.
     */
    private void refreshMessages() {
        chatRoom.markRead();
    }

    private void setupMessageList() {
        // getOrCreateSession may return a session already cached for userId; its messages are
        // cleared and history reloaded each time the view is built, with this fragment's listener
        // added first so it hears the reload.
        chatRoom = ChatManager.getInstance().getOrCreateSession(userId);
        chatRoom.addListener(chatRoomListener);
        chatRoom.clearMessages();
        chatRoom.reloadHistory();
        // Without a group chatType stays null, so isClubChat is false.
        if (chatRoom.getGroup() != null) {
            chatType = chatRoom.getGroup().getType();
        }
        adapter = new ChatClubMessageAdapter(getContext(), messageActionListener);
        // The session also serves as the adapter's status listener.
        adapter.setStatusListener(chatRoom);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        // Reverse layout puts adapter position 0, the newest message, at the bottom, which is why
        // position 0 means "at the newest message" throughout this class.
        layoutManager.setReverseLayout(true);
        messageList.setAdapter(adapter);
        messageList.setLayoutManager(layoutManager);
        messageList.addOnScrollListener(scrollListener);
        messageList.addOnLayoutChangeListener(layoutChangeListener);
        // Tapping the badge clears it and scrolls to the newest message.
        newMessageView.setOnClickListener(v -> {
            updateNewMessageCount(0);
            messageList.smoothScrollToPosition(0);
        });
    }

    private void readArguments() {
        // Without arguments userName, userId and messageType stay null.
        if (getArguments() != null) {
            userName = getArguments().getString(ARG_USER_NAME);
            userId = getArguments().getString(ARG_USER_ID);
            messageType = getArguments().getString(ARG_MESSAGE_TYPE);
        }
    }

    private void updateInputVisibility() {
        // A "club" group type from the session or a "club" message type from the arguments hides
        // the input bar; anything else shows it.
        if (!TextUtils.isEmpty(chatType) && "club".equals(chatType)) {
            inputLayout.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(messageType) && "club".equals(messageType)) {
            inputLayout.setVisibility(View.GONE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupInput() {
        editor.setEnableMentionFriends(false);
        editor.setCurrentActivity(getActivity());
        editor.setCurrentFragment(this);
        // Empty text is ignored but nothing is trimmed, so text made only of spaces is still sent;
        // the editor is cleared after each send.
        sendButton.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            if (TextUtils.isEmpty(editor.getText())) {
                return;
            }
            chatRoom.sendText(editor.getText().toString());
            editor.setText("");
        });

        inputPanel.setListener(inputPanelListener);

        // The panel receives the drawer's emoji events and the drawer is registered on the panel,
        // so the two are wired both ways.
        emojiconsView.setEmojiEventListener(inputPanel);
        emojiconsView.setLockListener(emojiLockListener);
        emojiconsView.setEmojiStateListener(emojiStateListener);
        inputPanel.setEmojiDrawer(emojiconsView);

        optionDialog = new ChatMessageOptionDialog(getContext());
        // In club chats the report option is hidden, leaving delete.
        if (isClubChat()) {
            optionDialog.setReportVisible(false);
        }

        // Picked images come back in onActivityResult under REQUEST_ALBUM.
        imageButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AlbumActivity.class);
            startActivityForResult(intent, REQUEST_ALBUM);
        });
    }

    private void setupStrangerWarning() {
        // Runs after setupMessageList because it reads chatType and writes the avatar into
        // chatRoom; userName fills both format arguments of the warning text.
        warningView.setText(getResources().getString(R.string.chat_message_stranger_warning, userName,
                userName));
        nameView.setText(userName);

        followButtonContainer.setOnClickListener(followClickListener);
        followView.setOnClickListener(followClickListener);
        if (getArguments() == null) {
            LogUtils.logWtf(TAG, "initStrangerWarning() getArguments() is null, return!");
            return;
        }
        // An explicit followed flag takes precedence; otherwise a "stranger" group starts as not
        // followed; with neither, the views keep their layout state until showUserInfo applies the
        // loaded follow state.
        if (getArguments().containsKey(ARG_FOLLOWED)) {
            updateFollowState(getArguments().getBoolean(ARG_FOLLOWED));
        } else if (!TextUtils.isEmpty(chatType) && "stranger".equals(chatType)) {
            updateFollowState(false);
        }

        if (getArguments().containsKey(ARG_AVATAR)) {
            // An avatar from the arguments is shown at once and stored on the session.
            String avatar = getArguments().getString(ARG_AVATAR);
            ImageLoaderHelper.getLoader().displayImage(avatar, avatarView);
            chatRoom.setAvatar(avatar);
        }
    }

    private void bindViews() {
        warningView = rootView.findViewById(R.id.tv_stranger_warning_description);
        followContainer = rootView.findViewById(R.id.cl_chat_follow_container);
        avatarView = rootView.findViewById(R.id.dv_avatar);
        nameView = rootView.findViewById(R.id.tv_name);
        imIdView = rootView.findViewById(R.id.tv_im_id);
        followButtonContainer = rootView.findViewById(R.id.ll_follow_container);
        messageList = rootView.findViewById(R.id.rv_message_container);
        newMessageView = rootView.findViewById(R.id.tv_new_chat_arrived);
        inputLayout = rootView.findViewById(R.id.input_aware);
        emojiconsView = rootView.findViewById(R.id.emjicon_view);
        inputPanel = rootView.findViewById(R.id.input_panel);
        editor = rootView.findViewById(R.id.embedded_text_editor);
        sendButton = rootView.findViewById(R.id.icon_send);
        imageButton = rootView.findViewById(R.id.iv_chat_image);
        notFollowContainer = rootView.findViewById(R.id.tv_not_follow_container);
        followView = rootView.findViewById(R.id.tv_follow);
        connectionErrorView = rootView.findViewById(R.id.connection_error_container);
    }

    private boolean isClubChat() {
        // True only for a "club" group type; messageType alone does not count here.
        return "club".equals(chatType);
    }

    private void lockActivity() {
        // Skipped without an activity or when hosted by MainActivity; any other host is cast to
        // BaseActivity.
        if (getActivity() == null || getActivity() instanceof MainActivity) {
            return;
        }
        ((BaseActivity) getActivity()).lockSlide();
    }

    private void unlockActivity() {
        if (getActivity() == null || getActivity() instanceof MainActivity) {
            return;
        }
        ((BaseActivity) getActivity()).unlockSlide();
    }

    @Override
    public void hideStrangerWarning() {
        // Hiding the warning is the same as switching to the followed state.
        updateFollowState(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless this is the album request, it succeeded and data came back; each returned
        // path is sent as its own image message, in order.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("photos")) {
                List<String> photos = data.getStringArrayListExtra("photos");
                for (String photo : photos) {
                    chatRoom.sendImage(photo);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenter and repository live from onCreate to onDestroy, so they survive view
        // recreation, unlike the session and adapter.
        presenter = new ChatPresenter(this);
        clubInviteRepository = new ClubMemberRepository();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters: arguments supply userId, setupMessageList creates the session, chatType
        // and the adapter that setupInput, setupStrangerWarning and updateFollowState read, and
        // updateInputVisibility needs chatType too.
        rootView = inflater.inflate(R.layout.fragment_chat_message, container, false);
        readArguments();
        bindViews();
        setupMessageList();
        setupInput();
        setupStrangerWarning();
        updateInputVisibility();
        updateNewMessageCount(0);
        presenter.loadUserInfo(userId);
        // On retry after a connection error the session is cleared and its history reloaded, as in
        // setupMessageList.
        networkErrorHelper = new NetworkErrorHelper(connectionErrorView) {
            @Override
            public void onRetry() {
                super.onRetry();
                chatRoom.clearMessages();
                chatRoom.reloadHistory();
            }
        };
        networkErrorHelper.register();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released and dropped only here, never in onDestroyView.
        presenter.release();
        presenter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageList != null) {
            messageList.setAdapter(null);
            messageList.removeOnLayoutChangeListener(layoutChangeListener);
        }

        // Removing the listener stops session events from reaching the old views; chatRoom is null
        // until the next onCreateView.
        chatRoom.removeListener(chatRoomListener);
        networkErrorHelper.unregister();
        chatRoom = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the session read each time the fragment returns to the foreground.
        refreshMessages();
    }

    private void updateFollowState(boolean followed) {
        // A "club" message type hides every follow view and the adapter placeholder whatever
        // followed is.
        if (StringUtils.equals(messageType, "club")) {
            warningView.setVisibility(View.GONE);
            followContainer.setVisibility(View.GONE);
            notFollowContainer.setVisibility(View.GONE);

            adapter.setPlaceholderVisible(false);

            return;
        }

        // Followed hides everything; not followed shows only the small not-follow bar when
        // stranger messages are enabled, or the full warning, the follow card and the adapter
        // placeholder when they are not.
        if (followed) {
            warningView.setVisibility(View.GONE);
            followContainer.setVisibility(View.GONE);
            notFollowContainer.setVisibility(View.GONE);

            adapter.setPlaceholderVisible(false);
        } else {
            if (UserSession.getInstance().isStrangerMessageEnabled()) {
                warningView.setVisibility(View.GONE);
                followContainer.setVisibility(View.GONE);
                notFollowContainer.setVisibility(View.VISIBLE);

                adapter.setPlaceholderVisible(false);
            } else {
                warningView.setVisibility(View.VISIBLE);
                followContainer.setVisibility(View.VISIBLE);
                notFollowContainer.setVisibility(View.GONE);

                adapter.setPlaceholderVisible(true);
            }
        }
    }

    private void updateNewMessageCount(int count) {
        newMessageCount = count;
        newMessageView.setText(String.valueOf(newMessageCount));
        // Zero or less hides the badge; a positive count is shown as its number, e.g. 3 shows "3".
        newMessageView.setVisibility(newMessageCount <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showUserInfo(UserInfo user) {
        // Applies the loaded profile to the header and follow state; a different avatar is stored
        // on the session and the whole list redrawn, and nothing touches the avatar once chatRoom
        // is null.
        nameView.setText(user.nick_name);
        imIdView.setText(getResources().getString(R.string.moyin_no, user.moyin_id));
        updateFollowState(user.followed);
        if (chatRoom != null && !TextUtils.equals(chatRoom.getAvatar(), user.avatar)) {
            chatRoom.setAvatar(user.avatar);
            adapter.notifyDataSetChanged();
        }
        if (chatRoom != null) {
            ImageLoaderHelper.getLoader().displayImage(user.getAvatar(), avatarView);
        }
    }

    @Override
    public void onReady() {

    }

    /**
     * Takes a Bundle keyed by the ARG_ constants; ARG_FOLLOWED and ARG_AVATAR are optional.
     */
    public static ChatMessageFragment newInstance(Bundle args) {
        ChatMessageFragment fragment = new ChatMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Accept resends the invitation and decline cancels it. Both turn a null response, null
     * data or status -1 into onError.
     */
    private void handleClubInvitation(boolean accept, String clubId, String invId, ChatMessage msg) {
        (accept ? clubInviteRepository.resendInvitation(clubId, invId)
                : clubInviteRepository.cancelInvitation(clubId, invId)).map(response -> {
            if (response == null || response.data == null) {
                throw new NullPointerException();
            }
            // Any exception thrown inside this map, including from validate, reaches onError.
            response.validate();
            ClubInvitationInfo info = (ClubInvitationInfo) response.data;
            if (info.getStatus() == -1) {
                throw new Exception();
            }
            return info;
        }).subscribe(new SingleObserver<ClubInvitationInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is added to the fragment's disposables, and the message is set
                // to status 2 as soon as the request is subscribed.
                disposables.add(d);
                msg.updateClubInvitationStatus(2);
            }

            @Override
            public void onSuccess(ClubInvitationInfo info) {
                LogUtils.logVerbose(TAG, String.format("declineClubInvitation.onSuccess() msg=%s", JSON.toJSONString(info)));
                // A -2 status from the response is stored as is; any other becomes 1 for accept or
                // -1 for decline, e.g. a successful decline with status 0 stores -1.
                if (info.getStatus() == -2) {
                    msg.updateClubInvitationStatus(-2);
                } else {
                    msg.updateClubInvitationStatus(accept ? 1 : -1);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logWtf(TAG, String.format("declineClubInvitation.onError() error=%s", e.getMessage()));
                // Failure puts the message back to status 0 and shows a network error toast.
                msg.updateClubInvitationStatus(0);
                ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
            }
        });
    }
}
