/*
 * Keeps one process-wide Socket.IO connection for push and private-chat events and passes what
 * arrives to registered listeners. init creates the client and registers this object with EventBus
 * and ActivityTracker. connect builds the URL from ConfigManager's host, namespace and path, opens
 * the socket and binds the event handlers; disconnect closes it and clears the field, so the next
 * connect starts a fresh client. Lifecycle callbacks from SocketIOClient come in through
 * ConnectionObserver and are forwarded to a ConnectionObservable. Login events, config updates and
 * returning to the foreground trigger connects, while a background stay longer than the delay
 * drops the connection. Incoming JSON is parsed with fastjson and handed to chat listeners,
 * message listeners, UnreadManager or EventBus.
 */
package com.belraren.mobile.ui;

import android.database.Observable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belraren.library.http.communication.ConnectionObserver;
import com.belraren.library.http.communication.SocketIOClient;
import com.belraren.library.http.communication.SocketIOStatus;
import com.belraren.mobile.database.VideoDatabase;
import com.belraren.mobile.database.VideoRecordDao;
import com.belraren.mobile.model.chat.ResponseChatBase;
import com.belraren.mobile.model.chat.ResponseChatDelete;
import com.belraren.mobile.model.chat.ResponseChatDeleteAll;
import com.belraren.mobile.model.chat.ResponseChatHistory;
import com.belraren.mobile.model.chat.ResponseChatList;
import com.belraren.mobile.model.chat.ResponseChatRead;
import com.belraren.mobile.model.chat.ResponseChatSaid;
import com.belraren.mobile.model.chat.ResponseChatSay;
import com.belraren.mobile.model.chat.ResponseChatSilence;
import com.belraren.mobile.model.chat.ResponseChatSilenceStatus;
import com.belraren.mobile.model.chat.ResponseChatUnreadCount;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.websocket.Push;
import com.belraren.mobile.model.websocket.RecentUpload;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.event.SystemConfigUpdatedEvent;
import com.belraren.mobile.ui.message.UnreadManager;
import com.belraren.mobile.ui.video.RequestParams;
import com.belraren.mobile.ui.video.VideoApi;
import com.belraren.mobile.ui.video.VideoHolder;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.util.ConfigManager;
import app.util.TaskExecutor;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.log.ExecutorUtils;
import app.log.LogUtils;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PushSocketManager implements ConnectionObserver, ActivityTracker.ForegroundListener {

    /**
     * Null until init or connect runs, and set back to null by disconnect, so every use checks it
     * first; getSocketStatus reports null as DISCONNECTED.
     */
    private SocketIOClient socket;
    /**
     * Copy-on-write lists let listeners be added or removed from any thread, even during a
     * dispatch loop, because each loop iterates a snapshot of the list.
     */
    private CopyOnWriteArrayList<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ChatListener> chatListeners = new CopyOnWriteArrayList<>();
    /**
     * Receives the lifecycle callbacks this class gets as the socket's listener and re-broadcasts
     * them to external ConnectionObservers; idle and authentication failure are not forwarded.
     */
    private ConnectionObservable connectionObservable = new ConnectionObservable();

    private static final String TAG = PushSocketManager.class.getSimpleName();

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches InstanceHolder, and JVM
     * class initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final PushSocketManager INSTANCE = new PushSocketManager();
    }

    public static PushSocketManager getInstance() {
        return PushSocketManager.InstanceHolder.INSTANCE;
    }

    private PushSocketManager() {
    }

    /**
     * Only AUTHENTICATION_SUCCEED counts, so a socket that is CONNECTED but not yet authenticated
     * returns false; callers then call connect, which itself skips CONNECTED.
     */
    private boolean isAuthenticated() {
        return socket != null && socket.getStatus() == SocketIOStatus.AUTHENTICATION_SUCCEED;
    }

    /**
     * Binds each server event name to a fastjson model; every handler reads only args[0] and
     * parses its toString as JSON. "pmsg/v1/said" goes to onChatSaid, and all the other chat
     * events go to onChatBase.
     */
    private void registerSocketHandlers() {
        if (socket == null) return;
        socket.on("msg_refresh", args ->{
            // The payload is ignored; the event only asks UnreadManager to reload its counts.
            UnreadManager.getInstance().refresh();
        });
        socket.on("push", args -> {
            handlePush(JSON.parseObject(args[0].toString(), Push.class));
        });
        socket.on("recent_uploads", args -> {
            LogUtils.logVerbose(TAG, "receive RECENT_UPLOAD args = " + args[0].toString());
            handleRecentUpload(JSON.parseObject(args[0].toString(), RecentUpload.class));
        });
        socket.on("pmsg/v1/list", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_ROOM_LIST args = " + args[0].toString());
            dispatchChatBase(JSON.parseObject(args[0].toString(), ResponseChatList.class));
        });
        socket.on("pmsg/v1/msglist", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_HISTORY args = " + args[0].toString());
            dispatchChatBase(JSON.parseObject(args[0].toString(), ResponseChatHistory.class));
        });
        socket.on("pmsg/v1/say", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_SAY args = " + args[0].toString());
            dispatchChatBase(JSON.parseObject(args[0].toString(), ResponseChatSay.class));
        });
        socket.on("pmsg/v1/said", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_SAID args = " + args[0].toString());
            dispatchChatSaid(JSON.parseObject(args[0].toString(), ResponseChatSaid.class));
        });
        socket.on("pmsg/v1/del", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_DELETE args = " + args[0].toString());
            dispatchChatBase(JSON.parseObject(args[0].toString(), ResponseChatDelete.class));
        });
        socket.on("pmsg/v1/read", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_READ args = " + args[0].toString());
            dispatchChatBase(JSON.parseObject(args[0].toString(), ResponseChatRead.class));
        });
        socket.on("pmsg/v1/delall", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_DELETE_ALL args = " + args[0].toString());
            dispatchChatBase(JSON.parseObject(args[0].toString(), ResponseChatDeleteAll.class));
        });
        socket.on("pmsg/v1/silence", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_SILENCE args = " + args[0].toString());
            dispatchChatBase(JSON.parseObject(args[0].toString(), ResponseChatSilence.class));
        });
        socket.on("pmsg/v1/silence_status", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_SILENCE_STATUS args = " + args[0].toString());
            dispatchChatBase(JSON.parseObject(args[0].toString(), ResponseChatSilenceStatus.class));
        });
        socket.on("pmsg/v1/unread_count", args -> {
            LogUtils.logVerbose(TAG, "receive CHAT_UNREAD_COUNT args = " + args[0].toString());
            dispatchChatBase(JSON.parseObject(args[0].toString(), ResponseChatUnreadCount.class));
        });
    }

    public void addConnectionObserver(ConnectionObserver observer) {
        connectionObservable.registerObserver(observer);
    }

    public void removeConnectionObserver(ConnectionObserver observer) {
        connectionObservable.unregisterObserver(observer);
    }

    @Override
    public void onSocketDisconnected() {
        LogUtils.logVerbose(TAG, "[onSocketDisconnected]");
        connectionObservable.notifySocketDisconnected();
    }

    @Override
    public void onSocketIdle() {
    }

    @Override
    public void onSocketConnectError() {
        LogUtils.logWtf(TAG, "[onSocketConnectError]");
        connectionObservable.notifySocketConnectError();
    }

    /**
     * Not forwarded to observers; the toast appears only for a logged-in user and is posted to the
     * main-thread handler so it shows on the UI thread whichever thread delivered this callback.
     */
    @Override
    public void onAuthenticationFailed() {
        LogUtils.logWtf(TAG, "[onAuthenticationFailed]");
        if (UserSession.getInstance().isLoggedIn()) {
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
                ToastUtils.showCustomShortRes(R.string.authentication_failed);
            });
        }
    }

    @Override
    public void onConnected() {
        connectionObservable.notifyConnected();
        LogUtils.logVerbose(TAG, "[onConnected]");
    }

    @Override
    public void onAuthenticationSucceed() {
        LogUtils.logVerbose(TAG, "[onAuthenticationSucceed]");
        connectionObservable.notifyAuthenticationSucceed();
    }

    /**
     * The wait runs on TaskExecutor so the caller is not blocked for five seconds; if the sleep is
     * interrupted, the background check still runs at once.
     */
    @Override
    public void onEnterBackground() {
        // Drop the connection if the app is still in the background after a short delay
        TaskExecutor.execute(() -> {
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Rechecks after the wait, so returning to the foreground within five seconds keeps
            // the socket open.
            if (ActivityTracker.isInBackground()) {
                disconnect();
            }
        });
    }

    /**
     * Reconnects only for a logged-in user whose socket is not already authenticated.
     */
    @Override
    public void onEnterForeground() {
        if (UserSession.getInstance().isLoggedIn()) {
            if (!isAuthenticated()) {
                connect();
            }
        }
    }

    /**
     * Synchronized with connect so the two never interleave on the socket field; nulling the field
     * makes the next connect create and wire a new client.
     */
    public synchronized void disconnect() {
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
    }

    public SocketIOStatus getSocketStatus() {
        if (socket == null) {
            return SocketIOStatus.DISCONNECTED;
        }
        return socket.getStatus();
    }

    /**
     * Pairs with destroy, which undoes the EventBus registration; the client is created here but
     * not connected.
     */
    public void init() {
        socket = new SocketIOClient();
        socket.setListener(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        ActivityTracker.getInstance().setListener(this);
    }

    /**
     * Recreates the client if disconnect dropped it. The connection is opened only when the status
     * is not CONNECTING, CONNECTED or AUTHENTICATION_SUCCEED, so a disconnected or failed socket
     * is retried while one in progress is left alone.
     */
    public synchronized void connect() {
        if (socket == null) {
            socket = new SocketIOClient();
            socket.setListener(this);
        }
        if (socket.getStatus() != SocketIOStatus.CONNECTING && socket.getStatus() != SocketIOStatus.CONNECTED && socket.getStatus() != SocketIOStatus.AUTHENTICATION_SUCCEED) {
            String baseUrl = ConfigManager.getInstance().getMessageHostUrl();
            String namespace = ConfigManager.getInstance().getMessageNamespace();
            String pathStr = ConfigManager.getInstance().getMessagePath();
            // If any of the three config values is missing, nothing is opened; onSystemConfigEvent
            // tries again once the config is updated.
            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(namespace) || TextUtils.isEmpty(pathStr)) {
                LogUtils.logError(TAG, "[open] url is empty");
                return;
            }
            // The namespace is appended to the host as a path segment: host H and namespace N give
            // "H/N", and the path value is passed separately to connect.
            String url = baseUrl + "/" + namespace;
            socket.connect(url, pathStr);
            // Handlers are bound to the same client just after connect is called on it.
            registerSocketHandlers();
        } else {
            LogUtils.logError(TAG, " [open] return status = " + socket.getStatus());
        }
    }

    /**
     * Unregisters from EventBus before disconnecting, so a late login or config event cannot
     * reopen the connection.
     */
    public void destroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        disconnect();
    }

    /**
     * A login closes any existing socket and then opens a new one, so the connection always
     * belongs to the new session; events where isLogin is false do nothing here.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        if (loginEvent.isLogin()) {
            disconnect();
            connect();
        }
    }

    /**
     * A config update may bring the host, namespace and path that an earlier connect lacked, so a
     * logged-in user whose socket is not authenticated retries here.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemConfigEvent(SystemConfigUpdatedEvent notification) {
        if (UserSession.getInstance().isLoggedIn()) {
            if (!isAuthenticated()) {
                connect();
            }
        }
    }

    /**
     * The list accepts duplicates, so adding the same listener twice delivers each message twice,
     * and remove drops only one occurrence.
     */
    public void addMessageListener(MessageListener listener) {
        if (messageListeners != null) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        if (messageListeners != null) {
            messageListeners.remove(listener);
        }
    }

    /**
     * Its only caller is handleRecentUpload, which passes a RequestParams, so listeners receive a
     * plain Object and must check its type.
     */
    private void dispatchMessage(Object message) {
        for (MessageListener listener : messageListeners) {
            listener.onMessage(message);
        }
    }

    public void addChatListener(ChatListener listener) {
        if (chatListeners != null) {
            chatListeners.add(listener);
        }
    }

    public void removeChatListener(ChatListener listener) {
        if (chatListeners != null) {
            chatListeners.remove(listener);
        }
    }

    /**
     * Each chat listener is called in turn on the thread that ran the socket handler.
     */
    private void dispatchChatBase(ResponseChatBase base) {
        for (ChatListener listener : chatListeners) {
            listener.onChatBase(base);
        }
    }

    private void dispatchChatSaid(ResponseChatSaid base) {
        for (ChatListener listener : chatListeners) {
            listener.onChatSaid(base);
        }
    }

    /**
     * Dropped silently when there is no socket (before init or after disconnect); the connection
     * status is not checked here.
     */
    public void sendMessage(String method, JSONObject jsonObject) {
        if (socket != null) {
            socket.emit(method, jsonObject);
        }
    }

    /**
     * Only the "home_recording" type is acted on: the recording is fetched by id through VideoApi
     * and posted on EventBus wrapped in a VideoHolder. Other types are ignored, and a failed fetch
     * has no effect.
     */
    private void handlePush(Push push) {
        String type = push.type;
        switch (type){
            case "home_recording":
                RetrofitClient.getRetrofit().create(VideoApi.class)
                        .fetchVideo(push.recording_id)
                        .compose(SchedulerTransformers.singleSchedulers())
                        .subscribe(new GeneralDataObserver<VideoInfo>() {

                            @Override
                            public void onDisposable(Disposable disposable) {
                            }

                            @Override
                            public void handleValue(VideoInfo videoInfo) {
                                // A null result posts nothing.
                                if(videoInfo == null) return;
                                org.greenrobot.eventbus.EventBus.getDefault().post(new VideoHolder(videoInfo));
                            }

                            @Override
                            public void onFailure(Throwable e) {

                            }

                            @Override
                            public void notifyError(String rawResponse) {

                            }
                        });
                break;

        }
    }

    // Maps each user to the index of their first recording not yet stored locally
    private void handleRecentUpload(RecentUpload recentUpload) {
        // A null payload or a null result list ends the handler without dispatching anything.
        if(recentUpload == null || recentUpload.result == null) return;
        VideoRecordDao videoRecordDao = VideoDatabase.getInstance().videoRecordDao();
        // Raw map of user_id to the index, as a string, of that user's first recording not found
        // in the local database.
        HashMap videoContentMap = new HashMap<>();
        for(RecentUpload.Content content : recentUpload.result){
            if(TextUtils.isEmpty(content.recording_id)) continue;
            String[] videos = content.recording_id.split(",");
            for(int i = 0;i < videos.length;i++){
                // Example: recording_id "a,b,c" with a stored and b not gives user → "1"; if all
                // three are stored, the user gets no entry. A user_id that appears twice keeps the
                // value from its later entry.
                if(videoRecordDao.findByRecordingId(videos[i]) == null) {
                    videoContentMap.put(content.user_id, String.valueOf(i));
                    break;
                }
            }
        }

        LogUtils.logVerbose(TAG, "list size = " + videoContentMap.size());
        // Listeners are notified only when at least one user has a recording that is not stored.
        if(videoContentMap.size() > 0) {
            RequestParams params = new RequestParams(videoContentMap);
            dispatchMessage(params);
        }
    }

    public interface MessageListener {
        void onMessage(Object object);
    }

    public interface ChatListener {

        void onChatBase(ResponseChatBase base);

        void onChatSaid(ResponseChatSaid base);
    }

    /**
     * Builds on android.database.Observable, which holds mObservers and rejects null or duplicate
     * registrations. Each notify loop runs from the last observer to the first, so an observer
     * that unregisters itself during its callback does not shift the entries not yet visited.
     */
    static class ConnectionObservable extends Observable<ConnectionObserver> {

        public void notifyAuthenticationSucceed() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onAuthenticationSucceed();
            }
        }

        public void notifyConnected() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onConnected();
            }
        }

        public void notifySocketDisconnected() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onSocketDisconnected();
            }
        }

        public void notifySocketConnectError() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onSocketConnectError();
            }
        }

    }
}
