/*
 * Sends chat requests over the shared PushSocketManager socket and routes each reply back to the
 * callback of the request it answers. Every request method builds a JSON body with a fresh sid and
 * wraps the event path, body and callback in a PendingRequest. It then hands that to sendRequest,
 * which stores it in pendingRequests keyed by sid and schedules its timeout on the handler.
 * Replies enter through messageListener.onChatBase, and onResponse looks up the sid, removes the
 * entry, cancels the timeout and calls the callback. Whichever comes first, the reply or the
 * timeout, wins, and the other finds no entry and does nothing. The constructor registers
 * messageListener with the socket manager, and only unregisterListener removes it.
 */
package com.belraren.mobile.ui.chat.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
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
import com.belraren.mobile.ui.PushSocketManager;

import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns its pendingRequests map and handler. Every access to the map is synchronized
 * on the map itself, so socket replies, timeout tasks and callers share it under one lock.
 */
public class ChatRequestManager {


    public static final String ROLE_STRANGER = "stranger";
    public static final String ROLE_HELPER = "helper";
    public static final String ROLE_FOLLOWEE = "followee";
    public static final String ROLE_CLUB = "club";

    /**
     * Content type values written under the content's type key: text messages use TYPE_TEXT and
     * share messages use TYPE_SRC.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SRC = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    /**
     * Only DIRECTION_BACKWARD is sent, and only by getChatHistory.
     */
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = -1;

    /**
     * The integer form that setSilence sends for its boolean enabled flag.
     */
    public static final int ENABLED_ON = 1;
    public static final int ENABLED_OFF = 0;
    private static final String TAG = "ChatRequestManager";
    private static final String KEY_TO = "to";
    private static final String KEY_CONTENT = "c";
    private static final String KEY_SID = "sid";
    private static final String KEY_START = "start";
    private static final String KEY_COUNT = "count";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_CONTACT_USER_ID = "contact_user_id";
    private static final String KEY_SILENCE_USER_ID = "silence_user_id";
    private static final String KEY_DIRECTION = "direction";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TEXT = "text";
    private static final String KEY_SRC = "src";
    private static final String KEY_LAST_INDEX = "last_index";
    private static final String KEY_INDEX = "index";
    private static final String KEY_REQUEST_TYPE = "request_type";
    private static final String KEY_ENABLED = "enabled";
    /**
     * Same wire key as KEY_TYPE, but used for the optional message-type filter on the top-level
     * body rather than inside content.
     */
    private static final String KEY_MSG_TYPE = "type";

    public static final String SCOPE_ALL = "all";
    public static final String SCOPE_OFFICIAL = "official";
    /**
     * How many milliseconds a request may wait for its reply before onTimeout. It is read when
     * each request is scheduled and on every checkTimeouts sweep.
     */
    public long timeoutMillis = 10000;
    // Sent Event
    private Map<String, PendingRequest> pendingRequests = new HashMap<String, PendingRequest>();
    /**
     * Registered with PushSocketManager in the constructor and removed only by unregisterListener.
     */
    PushSocketManager.ChatListener messageListener = new PushSocketManager.ChatListener() {
        @Override
        public void onChatBase(ResponseChatBase data) {
            // A reply carries the sid of the request it answers, and onResponse uses that sid to
            // route it.
            onResponse(data);
        }

        @Override
        public void onChatSaid(ResponseChatSaid say) {
            // Said events are not tied to any pending request. They go straight to the
            // MessageListener given to the constructor, if there is one.
            if (chatListener != null) {
                chatListener.onSaid(say);
            }
        }

    };
    private MessageListener chatListener;
    private Handler handler;


    public ChatRequestManager(MessageListener chatListener) {
        this.chatListener = chatListener;
        // Both the delayed timeouts from sendRequest and those posted by checkTimeouts run on this
        // handler.
        handler = ExecutorUtils.createHandler(2);
        PushSocketManager.getInstance().addChatListener(messageListener);
    }


    /**
     * 发普通文本消息
     */
    public void sendTextMessage(String toId, String text, ResponseCallback callback) {
        // A new sid per request is both the map key and the sid body field. The reply must carry
        // the same sid, or onResponse cannot find this request.
        String sid = generateSid();
        JSONObject json = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            content.put(KEY_TYPE, TYPE_TEXT);
            content.put(ChatRequestManager.KEY_TEXT, text);
            json.put(ChatRequestManager.KEY_TO, toId);
            json.put(ChatRequestManager.KEY_CONTENT, content);
            json.put(ChatRequestManager.KEY_SID, sid);
            // Every say, history and room-list request sends these same fixed locale and location
            // values.
            json.put(ChatRequestManager.KEY_LOCALE, "zh_TW");
            json.put(ChatRequestManager.KEY_LOCATION, "TW");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Text and share messages both go to the say path. They differ only in the content's type
        // and whether it carries text or src.
        PendingRequest pendingRequest = new PendingRequest("pmsg/v1/say", sid,
                json, callback);
        sendRequest(pendingRequest);
    }

    /**
     * Asks for the silence state of userId. The reply reaches onChatSilenceStatus when the
     * server's ret_code is 0.
     */
    public void querySilenceStatus(String userId, String type, ResponseCallback callback) {
        String sid = generateSid();
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_SILENCE_USER_ID, userId);
            json.put(ChatRequestManager.KEY_SID, sid);
            // The type filter is added only when non-empty, so a null or empty type sends no type
            // key at all.
            if (!StringUtils.isEmpty(type)) {
                json.put(KEY_MSG_TYPE, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PendingRequest pendingRequest =
                new PendingRequest("pmsg/v1/silence_status", sid, json, callback);
        sendRequest(pendingRequest);
    }

    /**
     * Stops this manager from receiving replies and said events. Requests still pending can then
     * only end by timeout.
     */
    public void unregisterListener() {
        PushSocketManager.getInstance().removeChatListener(messageListener);
    }

    /**
     * A sweep over all pending requests. With timeoutMillis at 10000, a request sent at 1000 and
     * checked at 11500 gives 10500 > 10000, so its timeout is posted. A check at exactly 11000
     * posts nothing, because the test is strictly greater.
     */
    public void checkTimeouts() {
        synchronized (pendingRequests) {
            for (Map.Entry<String, PendingRequest> itemEntry : pendingRequests.entrySet()) {
                PendingRequest pendingRequest = itemEntry.getValue();
                if ((System.currentTimeMillis() - pendingRequest.sentTime) > timeoutMillis) {
                    // Posting instead of running the task here avoids changing the map while
                    // iterating it. The task's own identity check makes a second firing harmless,
                    // because the first firing removes the entry.
                    handler.post(pendingRequest.timeoutTask);
                }
            }
        }
    }

    public void sendShareMessage(String toId, String src, ResponseCallback callback) {
        String sid = generateSid();
        JSONObject json = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            content.put(KEY_TYPE, TYPE_SRC);
            content.put(ChatRequestManager.KEY_SRC, src);
            json.put(ChatRequestManager.KEY_TO, toId);
            json.put(ChatRequestManager.KEY_CONTENT, content);
            json.put(ChatRequestManager.KEY_SID, sid);
            json.put(ChatRequestManager.KEY_LOCALE, "zh_TW");
            json.put(ChatRequestManager.KEY_LOCATION, "TW");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PendingRequest pendingRequest = new PendingRequest("pmsg/v1/say", sid,
                json, callback);
        sendRequest(pendingRequest);
    }

    /**
     * True while any msglist request is still waiting for its reply or timeout.
     */
    public boolean isMessageListPending() {
        return hasPendingRequest("pmsg/v1/msglist");
    }

    /**
     * Sends a read request for the contact userId at the given index, with the same optional type
     * filter as the other per-contact calls.
     */
    public void markRead(String userId, String index, String type, ResponseCallback callback) {
        String sid = generateSid();
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_CONTACT_USER_ID, userId);
            json.put(ChatRequestManager.KEY_SID, sid);
            json.put(KEY_INDEX, index);
            if (!TextUtils.isEmpty(type)) {
                json.put(KEY_MSG_TYPE, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PendingRequest pendingRequest = new PendingRequest("pmsg/v1/read", sid,
                json, callback);
        sendRequest(pendingRequest);
    }

    /**
     * Always asks for count messages in the backward direction. An empty or null lastIndex leaves
     * last_index out of the body.
     */
    public void getChatHistory(String userId, String lastIndex, int count, String type,
                                ResponseCallback callback) {
        LogUtils.logVerbose(TAG, "getChatHistory(roomId=%s, lastIndex=%s, count=%s, groupType=%s)",
                userId, lastIndex, count, type);
        final String sid = generateSid();
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_CONTACT_USER_ID, userId);
            if (!TextUtils.isEmpty(lastIndex)) {
                json.put(KEY_LAST_INDEX, lastIndex);
            }

            json.put(ChatRequestManager.KEY_COUNT, count);
            json.put(ChatRequestManager.KEY_SID, sid);
            json.put(KEY_DIRECTION, DIRECTION_BACKWARD);
            json.put(ChatRequestManager.KEY_LOCALE, "zh_TW");
            json.put(ChatRequestManager.KEY_LOCATION, "TW");
            if (!TextUtils.isEmpty(type)) {
                json.put(KEY_MSG_TYPE, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PendingRequest pendingRequest = new PendingRequest("pmsg/v1/msglist",
                sid, json, callback);
        sendRequest(pendingRequest);
    }

    public boolean isChatListPending() {
        return hasPendingRequest("pmsg/v1/list");
    }

    /**
     * Matches on path, not sid, so it tells whether any request to that event is outstanding. It
     * scans every pending request.
     */
    public boolean hasPendingRequest(String event) {
        synchronized (pendingRequests) {
            for (PendingRequest pendingRequest : pendingRequests.values()) {
                if (TextUtils.equals(pendingRequest.path, event)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Registering, scheduling the timeout and sending all happen under one lock. onResponse takes
     * the same lock, so a reply cannot look up the sid before the entry exists.
     */
    protected void sendRequest(PendingRequest pendingRequest) {
        LogUtils.logVerbose(TAG, "send()");
        LogUtils.logDebug(JSON.toJSONString(pendingRequest));
        synchronized (pendingRequests) {
            pendingRequests.put(pendingRequest.sid, pendingRequest);
            // sentTime is the value checkTimeouts compares against, alongside the delayed post
            // scheduled next.
            pendingRequest.sentTime = System.currentTimeMillis();
            handler.postDelayed(pendingRequest.timeoutTask, timeoutMillis);
            PushSocketManager.getInstance().sendMessage(pendingRequest.path, pendingRequest.body);
        }
    }

    /**
     * Sends a del request for the contact userId and index. The type filter is optional and is
     * omitted when empty.
     */
    public void deleteMessage(String userId, String index, String type, ResponseCallback callback) {
        String sid = generateSid();
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_CONTACT_USER_ID, userId);
            json.put(ChatRequestManager.KEY_SID, sid);
            json.put(KEY_INDEX, index);
            if (!TextUtils.isEmpty(type)) {
                json.put(KEY_MSG_TYPE, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PendingRequest pendingRequest = new PendingRequest("pmsg/v1/del", sid,
                json, callback);
        sendRequest(pendingRequest);
    }

    /**
     * start and count page through the room list. Unlike the optional filters elsewhere, type is
     * put as request_type without an emptiness check.
     */
    public void getChatRoomList(int start, int count, String type, ResponseCallback callback) {
        LogUtils.logVerbose(TAG, "getChatRoomList(start=" + start + ", count=" + count + ", " +
                "type=" + type + ")");
        final String sid = generateSid();
        JSONObject json = new JSONObject();

        try {
            json.put(ChatRequestManager.KEY_COUNT, count);
            json.put(ChatRequestManager.KEY_START, start);
            json.put(ChatRequestManager.KEY_SID, sid);
            json.put(KEY_REQUEST_TYPE, type);
            json.put(ChatRequestManager.KEY_LOCALE, "zh_TW");
            json.put(ChatRequestManager.KEY_LOCATION, "TW");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PendingRequest pendingRequest =
                new PendingRequest("pmsg/v1/list", sid, json, callback);
        sendRequest(pendingRequest);
    }

    /**
     * Carries only the contact user id and sid, with no type filter.
     */
    public void deleteAllMessages(String userId, ResponseCallback callback) {
        String sid = generateSid();
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_CONTACT_USER_ID, userId);
            json.put(ChatRequestManager.KEY_SID, sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PendingRequest pendingRequest = new PendingRequest("pmsg/v1/delall"
                , sid, json, callback);
        sendRequest(pendingRequest);
    }

    public void setSilence(String userId, boolean enabled, String type,
                           ResponseCallback callback) {
        String sid = generateSid();
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_SILENCE_USER_ID, userId);
            json.put(ChatRequestManager.KEY_SID, sid);
            // The boolean goes on the wire as 1 or 0.
            json.put(KEY_ENABLED, enabled ? ENABLED_ON : ENABLED_OFF);
            if (!StringUtils.isEmpty(type)) {
                json.put(KEY_MSG_TYPE, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PendingRequest pendingRequest =
                new PendingRequest("pmsg/v1/silence", sid, json, callback);
        sendRequest(pendingRequest);
    }

    /**
     * The body holds nothing but the sid, so the reply is matched only by that.
     */
    public void getUnreadCount(ResponseCallback callback) {
        String sid = generateSid();
        JSONObject json = new JSONObject();

        try {
            json.put(ChatRequestManager.KEY_SID, sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PendingRequest pendingRequest =
                new PendingRequest("pmsg/v1/unread_count", sid, json, callback);
        sendRequest(pendingRequest);
    }

    protected String generateSid() {
        // Unseeded so that requests made within the same millisecond get different ids
        Random random = new Random();
        int ret = random.nextInt();
        return String.valueOf(Math.abs(ret));
    }

    /**
     * Returns null when the sid was never sent by this manager or has already been answered or
     * timed out.
     */
    public PendingRequest getPendingRequest(String sid) {
        synchronized (pendingRequests) {
            return pendingRequests.get(sid);
        }
    }

    /**
     * Cancels the scheduled timeout before dropping the entry, so an answered request does not
     * also report a timeout.
     */
    protected void removePendingRequest(PendingRequest pendingRequest) {
        synchronized (pendingRequests) {
            handler.removeCallbacks(pendingRequest.timeoutTask);
            pendingRequests.remove(pendingRequest.sid);
        }
    }

    /**
     * Lookup and removal share one lock, so a reply and a timeout racing for the same sid cannot
     * both win. The callback runs after the lock is released, so callback code does not hold the
     * map lock.
     */
    void onResponse(ResponseChatBase data) {
        final PendingRequest pendingRequest;
        synchronized (pendingRequests) {
            pendingRequest = getPendingRequest(data.sid);
            if (pendingRequest != null) {
                removePendingRequest(pendingRequest);
            }
        }
        // Replies whose sid is unknown, already answered or already timed out are dropped
        // silently.
        if (pendingRequest != null) {
            pendingRequest.callback.onResponse(data);
        }
    }


    /**
     * A base callback whose handlers are all empty, so callers override only the events they
     * expect.
     */
    public static class ResponseCallback {

        /**
         * Picks the handler from the reply's runtime class, checked in the order listed. A class
         * matching none of them is only logged.
         */
        public void dispatch(ResponseChatBase data) {
            if (data instanceof ResponseChatList) {
                onChatList((ResponseChatList) data);
            } else if (data instanceof ResponseChatSay) {
                onChatSay((ResponseChatSay) data);
            } else if (data instanceof ResponseChatHistory) {
                onChatHistory((ResponseChatHistory) data);
            } else if (data instanceof ResponseChatDelete) {
                onChatDelete((ResponseChatDelete) data);
            } else if (data instanceof ResponseChatRead) {
                onChatRead((ResponseChatRead) data);
            } else if (data instanceof ResponseChatDeleteAll) {
                onChatDeleteAll((ResponseChatDeleteAll) data);
            } else if (data instanceof ResponseChatSilence) {
                onChatSilence((ResponseChatSilence) data);
            } else if (data instanceof ResponseChatSilenceStatus) {
                onChatSilenceStatus((ResponseChatSilenceStatus) data);
            } else if (data instanceof ResponseChatUnreadCount) {
                onUnreadCount((ResponseChatUnreadCount) data);
            } else {
                LogUtils.logWtf("response data type is not exist");
            }
        }

        /**
         * ret_code 0 means success, and the response is dispatched by its concrete type. Any other
         * code calls onError and drops the response body.
         */
        public void onResponse(ResponseChatBase data) {
            if (data.ret_code == 0) {
                dispatch(data);
            } else {
                onError();
            }
        }

        /**
         * Called for any reply with a non-zero ret_code. Timeouts call onTimeout instead.
         */
        public void onError() {
        }

        public void onTimeout() {
        }

        public void onChatDeleteAll(ResponseChatDeleteAll data) {
        }

        public void onChatSilence(ResponseChatSilence data) {
        }

        public void onChatSilenceStatus(ResponseChatSilenceStatus data) {
        }

        public void onChatDelete(ResponseChatDelete data) {
        }

        public void onChatRead(ResponseChatRead data) {
        }

        public void onChatHistory(ResponseChatHistory data) {
        }

        public void onChatSay(ResponseChatSay data) {
        }

        public void onChatList(ResponseChatList data) {
        }

        public void onUnreadCount(ResponseChatUnreadCount data) {

        }
    }

    /**
     * Declared as an inner class so its timeout task can reach the enclosing manager's map and
     * removePendingRequest.
     */
    public class PendingRequest {

        String path;
        String sid;
        ResponseCallback callback;
        long sentTime;
        JSONObject body;
        /**
         * One Runnable per request, so handler.removeCallbacks cancels exactly this request's
         * timeout and no other.
         */
        public Runnable timeoutTask = new Runnable() {

            @Override
            public void run() {
                synchronized (pendingRequests) {
                    // Returns unless this exact instance is still registered under its sid. That
                    // way a timeout posted by both sendRequest and checkTimeouts, or one that runs
                    // after the reply, does nothing.
                    if (pendingRequests.get(sid) != PendingRequest.this) {
                        return;
                    }
                    LogUtils.logVerbose(TAG, "Session timeout sid=" + sid + ", event=" + path);
                    // The callback may be null on this path, so it is checked before onTimeout.
                    if (callback != null) {
                        callback.onTimeout();
                    }
                    // The entry is removed after onTimeout has run, still inside the lock.
                    removePendingRequest(PendingRequest.this);
                }
            }
        };

        PendingRequest(String path, String sid, JSONObject body, ResponseCallback callback) {
            this.path = path;
            this.sid = sid;
            this.callback = callback;
            this.body = body;
        }
    }

    /**
     * Receives said pushes, which are not replies to any request this manager sent.
     */
    public interface MessageListener {
        void onSaid(ResponseChatSaid say);

    }
}
