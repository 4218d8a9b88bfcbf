package com.belraren.mobile.ui.chat.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.chat.ChatContent;
import com.belraren.mobile.model.chat.RequestChatMessageReport;
import com.belraren.mobile.model.chat.ResponseChatDelete;
import com.belraren.mobile.model.chat.ResponseChatDeleteAll;
import com.belraren.mobile.model.chat.ResponseChatHistory;
import com.belraren.mobile.model.chat.ResponseChatList;
import com.belraren.mobile.model.chat.ResponseChatMessageReport;
import com.belraren.mobile.model.chat.ResponseChatRead;
import com.belraren.mobile.model.chat.ResponseChatSaid;
import com.belraren.mobile.model.chat.ResponseChatSay;
import com.belraren.mobile.model.chat.ResponseChatSilence;
import com.belraren.mobile.model.chat.ResponseChatSilenceStatus;
import com.belraren.mobile.model.chat.ResponseChatUnreadCount;
import com.belraren.mobile.model.chat.ResponseUploadUrl;
import com.belraren.mobile.model.message.NoticeInfo;
import com.belraren.mobile.model.message.OfficialPublisherInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.message.MessageApi;
import com.belraren.mobile.ui.personal.data.TextFlag;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.ImageUtils;
import app.log.LogUtils;
import app.net.RetrofitClient;
import app.net.http.ApiClient;
import app.net.http.ProgressRequestBody;
import app.net.observer.GeneralDataObserver;
import app.net.observer.SingleGeneralObserver;
import app.net.observer.ValueObserver;
import app.network.download.SchedulerTransformers;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatManager {
    private static final String TAG = "ChatManager";

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;


    public interface ChatListener {
        void onReset();
        void onHistoryLoaded(String lastIndex, List<ChatMessage> messages, boolean hasMore);
        void onSessionClosed(ChatSession chatSession);
        void onMessageAdded(ChatMessage message);
        void onMessageRemoved(ChatMessage chatMessage);
    }

    public interface ChangeListener {
        void onChanged();
    }



         public class ChatGroup extends TreeNode {
             private String type;
            ChatGroup(Handler handler, String type) {
                super(handler);
                this.type = type;
            }

             @Override
             public String getId() {
                if(getChildCount() > 0){
                    return getChild(0).getId();
                }
                else{
                    return null;
                }
             }

             @Override
             public String getName() {
                return getType();
            }

             @Override
             public int getBadgeCount() {
                int result = 0;

                for(TreeNode node : children){
                    result += node.getBadgeCount();
                }
                return result;
             }

            @Override
            public void notifyChanged() {
                super.notifyChanged();
                notifyUnreadChanged();
            }

            @Override
             public  <T extends TreeNode> boolean removeChild(T node) {
                if(node instanceof ChatSession && hasChild(node)){
                    ((ChatSession)node).group = null;
                }
                return super.removeChild(node);
            }

            public ChatMessage getLatestMessage(){
                if(getChildCount() > 0){
                    return getChild(0).getMessage();
                }
                else{
                    return null;
                }
            }

            public String getType() {
                return type ;
            }

            public int getUnreadCount() {
                if(getChildCount() > 0){
                    return getChild(0).getBadgeCount();
                }
                else{
                    return 0;
                }
            }

            @Override
             public  <T extends TreeNode> boolean addChild(T node) {
                if(node instanceof ChatSession){
                    ((ChatSession)node).group = this;
                }

                return super.addChild(node);
            }

            public void resetUnread() {
                for(TreeNode child: children){
                    child.setBadgeCount(0);
                }

                notifyChanged();
            }

            @Override
            public void loadChildren(int start, Callback<ChatPage> callback) {
                super.loadChildren(start, callback);
                fetchList(start, getType(), callback);
            }

             @Override
             public ChatMessage getMessage() {
                 return null;
             }
         }

         public class ChatSession extends TreeNode {
            List<ChatMessage> messages = new ArrayList<>();

            Set<String> messageIds = new HashSet<>();

            List<ChatListener> chatListeners = new ArrayList<>();
            ChatGroup group;
            String type;
            int silenceState = STATE_UNKNOWN;
             String targetId;
             String sessionId;

            public ChatSession(Handler handler, String id) {
                super(handler);
                this.targetId = id;
                this.sessionId = id;
            }

            private void resendText(ChatMessage message, String src) {
                chatApi.sendShareMessage(targetId, src, new ChatRequestManager.ResponseCallback() {
                    @Override
                    public void onChatSay(ResponseChatSay said) {
                        super.onChatSay(said);

                        message.timestamp = said.createAt;
                        message.extra = said.index;
                        message.setStatus(2);

                        messageIds.add(said.index);

                        sendNextPending();
                    }

                    @Override
                    public void onTimeout() {
                        super.onTimeout();

                        message.setStatus(3);

                        sendNextPending();
                    }
                });
            }

            private void resolveAndUpload(ChatMessage message, String src) {
                Observable.create((ObservableOnSubscribe<String>) e -> e.onNext(ImageUtils.compressImage(src)))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((io.reactivex.functions.Consumer<String>) file -> uploadImage(message, file),
                                (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                                    LogUtils.logWtf(TAG, throwable.getMessage());
                                    message.setStatus(3);
                                    sendNextPending();
                                });
            }

            private void enqueueMessage(ChatMessage message){

                pendingMessages.add(message);

                sendNextPending();
            }

             private void notifyMessageAdded(final ChatMessage message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(ChatListener listener : chatListeners){
                            listener.onMessageAdded(message);
                        }
                    }
                });
            }

             private void notifyMessageRemoved(final ChatMessage message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(ChatListener listener : chatListeners){
                            listener.onMessageRemoved(message);
                        }
                    }
                });
            }

             private String getClubGroupType() {
                 return (group != null && "club".equals(group.type)) ? group.type : "";
             }

             private boolean sendNextPending() {
                if(pendingMessages.size() > 0){
                    ChatMessage pending = pendingMessages.get(0);
                    switch (pending.getStatus()){
                        case 0:
                            pending.setStatus(1);
                            resolveAndUpload(pending, pending.src);
                            break;
                            // still uploading
                        case 1:
                            break;
                            // no longer pending
                        default:
                            pendingMessages.remove(pending);
                            sendNextPending();
                    }

                    return false;
                }
                else{
                    return true;
                }
            }

             private void notifyReset() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(ChatListener listener : chatListeners){
                            listener.onReset();
                        }
                    }
                });
            }

            public void sendImage(String src) {
                ChatMessage newMessage = new ChatMessage();
                newMessage.type = 2;
                newMessage.src = src;
                newMessage.timestamp = System.currentTimeMillis();
                newMessage.setStatus(0);
                newMessage.userId = UserSession.getInstance().getUserId();
                ChatSession.this.addMessage(newMessage);
                enqueueMessage(newMessage);
            }

             public void loadHistory(String lastIndex) {
                if(chatApi.isMessageListPending()){
                    LogUtils.logError(TAG, "skip the request cause the session "  + "ChatHistory" + " already exist");

                    chatApi.checkTimeouts();
                }
                else{
                    chatApi.getChatHistory(targetId, lastIndex, historyPageSize, getClubGroupType(), new ChatRequestManager.ResponseCallback() {
                        @Override
                        public void onChatHistory(ResponseChatHistory response) {
                            super.onChatHistory(response);

                             applyHistory(lastIndex, response);
                        }
                    });
                }
            }

             protected void removeMessage(ChatMessage chatMessage) {
                if (!messageIds.contains(chatMessage.extra)) {
                    return;
                }

                int index = messages.indexOf(chatMessage);
                messages.remove(index);
                messageIds.remove(chatMessage.extra);
                notifyMessageRemoved(chatMessage);
                if (index == 0 && group != null) {
                    group.refreshFirst(this);
                }

                if (messages.size() == 0) {
                    removeSession(ChatSession.this);
                }
            }

            public void markRead() {
                for (int i = 0; i < messages.size(); i++) {
                    final ChatMessage message = messages.get(i);
                    if (message.getStatus() == 8) {
                        continue;
                    }

                    if (message.getStatus() == 2) {
                        chatApi.markRead(targetId, message.extra, getClubGroupType(), new ChatRequestManager.ResponseCallback() {
                            @Override
                            public void onChatRead(ResponseChatRead message_read) {
                                super.onChatRead(message_read);
                                 message.setStatus(8);
                                ChatSession.this.setBadgeCount(0);

                            }

                            @Override
                            public void onTimeout() {
                                super.onTimeout();

                            }
                        });
                        break;
                    }
                }
            }

            public void deleteAllMessages(){
                chatApi.deleteAllMessages(targetId, new ChatRequestManager.ResponseCallback() {
                    @Override
                    public void onChatDeleteAll(ResponseChatDeleteAll delete) {
                        super.onChatDeleteAll(delete);

                        removeSession(ChatSession.this);
                    }
                });
            }

            public void reloadHistory() {
                loadHistory(null);
            }

            public ChatGroup getGroup(){
                return group;
            }

             public String getType() {
                return type;
            }

            public List<ChatMessage> getMessages() {
                return messages;
            }

             public String getSessionId() {
                 return sessionId;
             }

             /** The node id of a session holds the partner's avatar url (see toOfficialSession). */
             public String getAvatar() {
                 return getId();
             }

             public void setAvatar(String avatar) {
                 setId(avatar);
             }

             public boolean isSilenced() {
                return silenceState == STATE_ON;
            }

             public void notifySessionClosed() {
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         for(ChatListener listener : chatListeners){
                             listener.onSessionClosed(ChatSession.this);
                         }
                     }
                 });
             }

             public void clearMessages() {
                messages.clear();
                messageIds.clear();
            }


            public void deleteMessage(final ChatMessage message) {
                if (message == null || !messages.contains(message)) {
                    return;
                }

                message.setStatus(4);

                chatApi.deleteMessage(targetId, message.extra, getClubGroupType(), new ChatRequestManager.ResponseCallback() {
                    @Override
                    public void onChatDelete(ResponseChatDelete delete) {
                        super.onChatDelete(delete);

                        message.setStatus(5);
                        removeMessage(message);
                    }

                    @Override
                    public void onTimeout() {
                        super.onTimeout();

                        message.setStatus(6);
                    }
                });
            }

            @Override
            public void notifyChanged() {
                super.notifyChanged();

                notifyReset();

                if (group != null) {
                    group.notifyChanged();
                }
            }

            public void sendText(String text) {
                final ChatMessage message = new ChatMessage();
                message.type = 1;
                message.text = text;
                message.timestamp = System.currentTimeMillis();
                message.setStatus(0);
                message.userId = UserSession.getInstance().getUserId();

                ChatSession.this.addMessage(message);

                chatApi.sendTextMessage(targetId, text, new ChatRequestManager.ResponseCallback() {
                    @Override
                    public void onChatSay(ResponseChatSay said) {
                        super.onChatSay(said);
                        message.setStatus(2);
                        message.timestamp = said.createAt;
                        message.extra = said.index;

                        messageIds.add(said.index);
                    }

                    @Override
                    public void onTimeout() {
                        super.onTimeout();

                        message.setStatus(3);
                    }
                });

            }

             private void notifyHistoryLoaded(final String lastIndex, final List<ChatMessage> messages, final boolean hasMoreMessage) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(ChatListener listener : chatListeners){
                            listener.onHistoryLoaded(lastIndex, messages, hasMoreMessage);
                        }
                    }
                });
            }

            protected void addMessage(ChatMessage message) {

                if(TextUtils.isEmpty(message.extra) || !messageIds.contains(message.extra)) {
                    messages.add(0, message);

                    if (!TextUtils.isEmpty(message.extra)) {
                        messageIds.add(message.extra);
                    }

                    if (group != null) {
                        group.moveToFront(this);
                    }

                    notifyMessageAdded(message);
                }

            }

            public void removeListener(ChatListener listener){
                chatListeners.remove(listener);
            }

             @Override
             public ChatMessage getMessage() {
                 return messages.size() > 0 ? messages.get(0) : null;
             }

             private void uploadImage(final ChatMessage message, final String imgPath) {
                message.setStatus(1);
                RetrofitClient.getRetrofit().create(ChatMessageService.class)
                        .uploadPhoto()
                        .compose(SchedulerTransformers.singleSchedulers())
                        .subscribe(new GeneralDataObserver<ResponseUploadUrl>() {
                            @Override
                            public void handleValue(ResponseUploadUrl response) {
                                if (response != null && response.upload_config != null) {
                                    uploadToStorage(message, imgPath, response.upload_config);
                                } else {
                                    message.setStatus(3);
                                    sendNextPending();
                                }
                            }

                            @Override
                            public void onDisposable(io.reactivex.disposables.Disposable d) {

                            }

                            @Override
                            public void onFailure(Throwable e) {
                                LogUtils.logWtf(TAG, e.getMessage());
                                message.setStatus(3);
                                sendNextPending();
                            }

                            @Override
                            public void notifyError(String errorMessage) {
                                LogUtils.logWtf(TAG, errorMessage);
                                message.setStatus(3);
                                ToastUtils.showCustomShortRes(R.string.network_error);
                                sendNextPending();
                            }
                        });
            }

             @Override
             public int getBadgeCount() {
                 if(UserSession.getInstance().isStrangerMessageEnabled() || getGroup() == null || !TextUtils.equals(getGroup().getType(), "stranger")){
                     return super.getBadgeCount();
                 }
                 else{
                     return 0;
                 }
             }

             @Override
            public void clearChildren() {
                super.clearChildren();

                messages.clear();
                messageIds.clear();
                if(group != null){
                    group.removeChild(this);
                    group = null;
                }
            }

             public void setType(String type) {
                this.type = type;
             }

             @Override
             public long getCacheTime() {
                 return super.getCacheTime();
             }

             public void reportMessage(ChatMessage message) {
                 List<ChatContent> chatContents = new ArrayList<>();
                 chatContents.add(message.toChatContent());
                 RequestChatMessageReport report = new RequestChatMessageReport();
                 report.report_user_id = UserSession.getInstance().getUserId();
                 report.index_id = message.extra;
                 report.messages = chatContents;
                 RetrofitClient.getRetrofit().create(ChatMessageService.class)
                         .reportMessage(report)
                         .subscribe(new GeneralDataObserver<ResponseChatMessageReport>() {
                             @Override
                             public void handleValue(ResponseChatMessageReport response) {
                                 handler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         if (response != null && !TextUtils.isEmpty(response.message)) {
                                             ToastUtils.showCustomShortMessage(response.message);
                                         } else {
                                             ToastUtils.showCustomShortRes(R.string.chat_report_success);
                                         }
                                     }
                                 });
                             }

                             @Override
                             public void onFailure(Throwable e) {
                                 LogUtils.logWtf(TAG, e.getMessage());
                                 ToastUtils.showCustomShortRes(R.string.chat_report_fail);
                             }

                             @Override
                             public void notifyError(String errorMessage) {
                                 LogUtils.logWtf(TAG, errorMessage);
                                 ToastUtils.showCustomShortRes(R.string.network_error);
                             }
                         });
             }

             private void uploadToStorage(final ChatMessage message, final String imgPath, final ResponseUploadUrl.UploadConfig config) {
                File imgFile = new File(imgPath);
                JSONObject headers = config.headers;
                String cacheControl = headers.getString("Cache-Control");
                String contentType = headers.getString("Content-Type");
                ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse(contentType), imgFile), (bytesWritten, contentLength) -> {
                });
                ApiClient.upload(config.url, body, cacheControl)
                        .subscribe(new ValueObserver<ResponseBody>() {
                            @Override
                            protected void handleValue(ResponseBody response) {
                                resendText(message, config.public_url);
                            }

                            @Override
                            protected void notifyError(String errorMessage) {
                                LogUtils.logWtf(TAG, errorMessage);
                                message.setStatus(3);
                                ToastUtils.showCustomShortRes(R.string.network_error);
                                sendNextPending();
                            }
                        });
            }

             private void setSilenceState(int silenceState) {
                 this.silenceState = silenceState;
             }

             public void requestSilence(final boolean silence, final Callback<Boolean> callback) {
                chatApi.setSilence(targetId, silence, getClubGroupType(), new ChatRequestManager.ResponseCallback() {
                    @Override
                    public void onChatSilence(ResponseChatSilence data) {
                        super.onChatSilence(data);

                        ChatSession.this.setSilenced(silence);
                        if(callback != null)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                     callback.onSuccess(silence);
                                }
                            });
                    }
                });
            }

            public void fetchSilenceStatus(final Callback<Boolean> callback) {
                chatApi.querySilenceStatus(targetId, getClubGroupType(), new ChatRequestManager.ResponseCallback() {
                    @Override
                    public void onChatSilenceStatus(ResponseChatSilenceStatus status) {
                        super.onChatSilenceStatus(status);

                        if(status != null && status.silence_status != null){
                            setSilenceState(status.silence_status.enabled);
                            if(callback != null){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                         callback.onSuccess(status.silence_status.isEnable());
                                    }
                                });
                            }
                        }


                    }
                });
            }

             protected void applyHistory(final String lastIndex, ResponseChatHistory response) {
                 if (response != null && response.result != null && response.result.size() > 0) {
                    if(TextUtils.isEmpty(lastIndex)) {
                        messages.clear();
                        messageIds.clear();
                    }

                     boolean hasMoreMessage = response.result.size() == historyPageSize;
                     final List<ChatMessage> incomingMessages = new ArrayList<>();
                    for (ResponseChatHistory.ResponseChatMessage chatMessage : response.result) {
                        if (messageIds.contains(chatMessage.index)) continue;

                        ChatMessage message = new ChatMessage();
                        switch (chatMessage.status) {
                            case 0:
                                message.setStatus(2);
                                break;
                            case 1:
                                message.setStatus(8);
                                break;
                        }

                        message.timestamp = chatMessage.ts;
                        message.extra = chatMessage.index;
                        message.userId = chatMessage.from;
                        ChatManager.this.fillMessage(message, chatMessage.content);
                                messages.add(message);
                                messageIds.add(message.extra);
                                incomingMessages.add(message);
                    }

                    notifyHistoryLoaded(lastIndex, incomingMessages, hasMoreMessage);
                }

            }


             protected void applySaid(ResponseChatSaid said) {
                ChatMessage message = new ChatMessage();
                message.setStatus(2);
                message.timestamp = said.createAt;
                message.extra = said.index;
                message.userId = said.from;
                 fillMessage(message, said.content);
                setBadgeCount(said.unread);
                addMessage(message);
                notifyUnreadChanged();

            }

             public void addListener(ChatListener listener) {
                 chatListeners.add(listener);
             }

             private void setSilenced(boolean silenced) {
                 this.silenceState = silenced ? STATE_ON : STATE_OFF;
             }
        }

    private static class InstanceHolder {

        private static final ChatManager instance = new ChatManager();

    }

    private ArrayMap<String, ChatSession> sessions
            = new ArrayMap<>();

    private ArrayMap<String, ChatGroup> groups
            = new ArrayMap<>();

    int pageSize = 100;

    private int historyPageSize = 100;

    private List<ChangeListener> changeListeners = new ArrayList<>();
    private List<ChatMessage> pendingMessages = new ArrayList<>();

    private int unreadCount = 0;
    ChatRequestManager.MessageListener saidListener = new ChatRequestManager.MessageListener() {
        @Override
        public void onSaid(ResponseChatSaid said) {
            ChatSession session = getOrCreateSession(said.from);
            session.setType(said.type);
            moveToGroup(session, said.isFollowed);
             session.setId(said.from_avatar);
            session.setName(said.from_nickname);
            session.applySaid(said);
        }
    };
    private ChatRequestManager chatApi = new ChatRequestManager(saidListener);

    private Handler handler = new Handler(Looper.getMainLooper());

    private ChatManager() {
        EventBus.getDefault().register(this);
    }

    public static ChatManager getInstance() {
        return InstanceHolder.instance;
    }

     @Subscribe(threadMode = ThreadMode.MAIN)
     public void onFocusChangedEvent(TextFlag textFlag){
         if(sessions.containsKey(textFlag.getText())) {
             moveToGroup(getOrCreateSession(textFlag.getText()), textFlag.getEnabled());
         }
     }
    final void notifyUnreadChanged() {
        if(getTotalUnreadCount() == 0){
            unreadCount = 0;
        }
        else{
            unreadCount = 1;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for(ChangeListener listener : changeListeners){
                    listener.onChanged();
                }
            }
        });
    }

     public ChatSession getOrCreateSession(String targetId) {
        synchronized (sessions){
            ChatSession session = sessions.get(targetId);
            if(session == null){
                session = new ChatSession(handler, targetId);
                 // non-numeric ids are club sessions
                 if (!TextUtils.isDigitsOnly(targetId)) {
                     session.group = getChatGroup("club");
                 }
                sessions.put(targetId, session);
            }
            return session;
        }
    }

    public void clearAll(){
        synchronized (groups){
            for(Map.Entry<String, ChatGroup> group : groups.entrySet()){
                if (group.getValue() != null) {
                    group.getValue().clearChildren();
                }
            }
            groups.clear();
        }
        synchronized (sessions){
            for(Map.Entry<String, ChatSession> session : sessions.entrySet()){
                if (session.getValue() != null) {
                    session.getValue().clearChildren();
                }
            }
            sessions.clear();
        }
    }

    public boolean removeSession(ChatSession session) {
        synchronized (sessions) {
            if (sessions.containsKey(session.targetId)) {
                sessions.remove(session.targetId);

                if (session.group != null) {
                    session.group.removeChild(session);
                }
                session.notifySessionClosed();
                return true;
            } else {
                return false;
            }
        }
    }

    public void fetchUnreadCount(final Callback<Integer> callback) {
        chatApi.getUnreadCount(new ChatRequestManager.ResponseCallback() {
            @Override
            public void onUnreadCount(final ResponseChatUnreadCount data) {
                super.onUnreadCount(data);

                if(callback != null && data != null){
                     unreadCount = data.unread_threads;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data.unread_threads);
                        }
                    });
                }
            }
        });
    }

    public void removeChangeListener(ChangeListener listener){
        changeListeners.remove(listener);
    }


    private List<ChatSession> toOfficialSessions(ChatGroup localGroup, List<OfficialPublisherInfo>  announcements) {
        List<ChatSession> helperList = new ArrayList<>();
        for(OfficialPublisherInfo publisherInfo : announcements){
            ChatSession session = toOfficialSession(publisherInfo);
            if(session != null){
                session.group = localGroup;
                helperList.add(session);
            }
        }

        return helperList;
    }

    public void fetchAllChats(Callback<ChatPage> callback) {
        fetchList(0, "all", callback);
    }

    public void fetchHelperGroup(final CompositeDisposable disposable, final Callback<ChatGroup> callback) {
        LogUtils.logVerbose(TAG, "requestHelper()");
        RetrofitClient.getRetrofit().create(MessageApi.class)
                .getNotices()
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(new SingleGeneralObserver<NoticeInfo>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null){
                            callback.onError();
                        }
                    }

                    @Override
                    public void handleValue(NoticeInfo result) {
                        LogUtils.logVerbose(TAG, "requestHelper.onComplete()");
                        ChatGroup localGroup = convertToHelperGroup(result);
                        if(callback != null){
                            if(localGroup != null){
                                callback.onSuccess(localGroup);
                            }
                            else{
                                callback.onError();
                            }
                        }
                    }
                });
    }

     public int getUnreadCount() {
        return unreadCount;
    }

    public void fetchList(final int start, final String type, final Callback<ChatPage> callback){
        LogUtils.logVerbose(TAG, "requestList(start=%s, type=%s)", start, type);
        if(chatApi.isChatListPending()){
            LogUtils.logError(TAG, "skip the request cause the session "  + "ChatRoomList" + " already exist");
            chatApi.checkTimeouts();
        }else{
            chatApi.getChatRoomList(start, pageSize, type, new ChatListCallback(ChatManager.this, callback, start, type));
        }
    }


    public ChatGroup convertToHelperGroup(NoticeInfo info) {
        LogUtils.logVerbose(TAG, "convertToChatGroup(info=%s)", JSON.toJSONString(info));
        if(info == null
                || info.official_announcements == null){
            return null;
        }

        ChatGroup localGroup = getChatGroup("helper");
        localGroup.replaceChildren(toOfficialSessions(localGroup, info.official_announcements));
        return localGroup;
    }

    public ChatPage convertToChatList(int start, int count, final String type, ResponseChatList chatList) {
        LogUtils.logVerbose(TAG, "convertToChatObjectListData(start=%s, count=%s, type=%s)", start, count, type);

        ResponseChatList.Result result = chatList.result;
        List<TreeNode> chatPageList = new ArrayList<>();
        if(result == null ){
            return null;
        }

        boolean hasMore = false;
        if(result.official != null){
            ChatGroup officialLocalGroup = getChatGroup("official");
            List<ChatSession> localList = toChatSessions(officialLocalGroup, result.official);
            switch (type){
                case "official":
                    if(start == 0){
                        officialLocalGroup.replaceChildren(localList);
                    }else{
                        officialLocalGroup.addChildren(localList);
                    }
                    chatPageList.addAll(localList);
                    hasMore = localList.size() == count;
                    break;
                case "all":
                    officialLocalGroup.replaceChildren(localList);
                    chatPageList.add(officialLocalGroup);
                    break;
            }
        }


        if(result.stranger != null){
            ChatGroup strangerLocalGroup = getChatGroup("stranger");
            List<ChatSession> localList = toChatSessions(strangerLocalGroup, result.stranger);
            switch (type){

                case "all":
                    strangerLocalGroup.replaceChildren(localList);
                    chatPageList.add(strangerLocalGroup);
                    break;
                case "stranger":
                    if(start == 0){
                        strangerLocalGroup.replaceChildren(localList);
                    }else{
                        strangerLocalGroup.addChildren(localList);
                    }
                    chatPageList.addAll(localList);
                    hasMore = localList.size() == count;
                    break;
            }
        }

        if(result.followee != null){
            ChatGroup followeeLocalGroup = getChatGroup("followee");
            List<ChatSession> localList = toChatSessions(followeeLocalGroup, result.followee);
            switch (type){
                case "followee":
                    chatPageList.addAll(localList);
                    followeeLocalGroup.addChildren(localList);
                    hasMore = localList.size() == count;
                    break;
                case "all":
                    followeeLocalGroup.replaceChildren(localList);
                    chatPageList.addAll(localList);
                    hasMore = localList.size() == count;
                    break;
            }
        }

        if (result.club != null) {
            ChatGroup clubLocalGroup = getChatGroup("club");
            List<ChatSession> localList = toChatSessions(clubLocalGroup, result.club);
            switch (type) {
                case "club":
                    if (start == 0) {
                        clubLocalGroup.replaceChildren(localList);
                    } else {
                        clubLocalGroup.addChildren(localList);
                    }
                    chatPageList.addAll(localList);
                    hasMore = localList.size() == count;
                    break;
                case "all":
                    clubLocalGroup.replaceChildren(localList);
                    chatPageList.add(clubLocalGroup);
                    break;
            }
        }

        return new ChatPage(type, chatPageList, hasMore);
    }

    public ChatGroup getChatGroup(String type) {
        LogUtils.logVerbose(TAG, "getChatGroup(type=%s)", type);
        synchronized (groups){
            ChatGroup chatGroup = groups.get(type);
            if(chatGroup == null){
                chatGroup = new ChatGroup( handler,  type);
                groups.put(type, chatGroup);
            }
            return chatGroup;
        }
    }

    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    private ChatSession toOfficialSession(OfficialPublisherInfo item) {
        ChatSession session = getOrCreateSession(item.user_id);
        session.setId(item.avatar);
        session.setName(item.nick_name);
        session.setBadgeCount(item.unread);

        ChatMessage message = new ChatMessage();
        message.setStatus(item.unread > 0 ? 2 : 8);
        message.type = 1;
        message.text = item.message;
        message.messageId = item.create_time;
        message.userId = item.user_id;
        message.extra = null;
        session.addMessage(message);
        return session;
    }

    private List<ChatSession> toChatSessions(ChatGroup localGroup,  List<ResponseChatList.ResponseChatRoom> rooms) {
        LogUtils.logVerbose(TAG, "toChatRoomList(type=%s)", localGroup.getType());
        List<ChatSession> chatRoomList = new ArrayList<>();
        for(ResponseChatList.ResponseChatRoom room :rooms){
            ChatSession chatRoom = toChatSession(room);
            if(chatRoom != null){
                chatRoom.group = localGroup;
                chatRoomList.add(chatRoom);
            }
        }

        return chatRoomList;
    }

    private ChatSession toChatSession( ResponseChatList.ResponseChatRoom chatRoom) {
        LogUtils.logVerbose(TAG, "toChatRoom()");
        if(chatRoom == null || chatRoom.user == null){
            return null;
        }

        ChatSession session = getOrCreateSession(chatRoom.user.user_id);
         session.setSilenceState(chatRoom.silence);
        session.setId(chatRoom.user.avatar);
        session.setName(chatRoom.user.nickname);
        session.setBadgeCount(chatRoom.unread);

        ChatMessage message = new ChatMessage();
        message.setStatus(chatRoom.unread > 0 ? 2 : 8);
        fillMessage(message, chatRoom.content);
        message.timestamp = chatRoom.ts;
        message.userId = chatRoom.user.user_id;
        message.extra = chatRoom.index;
        session.addMessage(message);
        return session;
    }

     public int getTotalUnreadCount() {
        synchronized (groups){
            int result = 0;
            for (ChatGroup item : groups.values()) {
                result += item.getBadgeCount();
            }
            return result;
        }
    }


    private void fillMessage(ChatMessage message, ChatContent chatContent) {
        if (chatContent != null) {
            message.type = chatContent.type;
            switch (message.type) {
                case 1:
                    message.text = chatContent.text;
                    break;
                case 2:
                    message.src = chatContent.src;
                    break;
                case 3:
                    message.clubInvite = chatContent.msg;
                    message.text = message.clubInvite.content;
                    break;

                case 4:
                    message.text = chatContent.text;
                    message.jumpLinks = chatContent.extra;
                    break;
            }
        }
    }
    private void moveToGroup(ChatSession session, boolean isFollowed) {
        ChatGroup oldGroup = session.group;

        ChatGroup newGroup =
                "club".equals(session.getType())?
                        getChatGroup("club"):
                        (isFollowed ? getChatGroup("followee") : getChatGroup("stranger"));
        if(newGroup != oldGroup){
            if(oldGroup != null) {
                oldGroup.removeChild(session);
            }
            newGroup.addChild(session);
        }
    }

    class ChatCallback<T> extends ChatRequestManager.ResponseCallback{
        final Callback<T> callback;

        public ChatCallback(Callback<T> callback) {
            this.callback = callback;
        }

        public void onSuccess(final T chatPage) {
            if(callback != null && chatPage != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(chatPage);
                    }
                });
            }
        }

        @Override
        public void onTimeout() {
            super.onTimeout();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }

        @Override
        public void onError() {
            super.onError();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }




}
