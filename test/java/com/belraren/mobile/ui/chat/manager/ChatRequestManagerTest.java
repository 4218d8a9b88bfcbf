/*
 * Tests how ChatRequestManager matches socket replies to requests by sid. RecordingManager keeps
 * each PendingRequest before passing it to the real send, so a test can read the generated sid and
 * JSON body; replies are injected by calling messageListener.onChatBase directly. SayCallback
 * counts which hook fired and how often. A matched reply removes its pending request, so a
 * repeated or unknown sid reaches no callback, and a request left unanswered past timeoutMillis
 * gets one onTimeout and is removed.
 */
package com.belraren.mobile.ui.chat.manager;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belraren.mobile.model.chat.ResponseChatSay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The socket request rule: a reply reaches the request with its sid, once, and a silent request times out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class ChatRequestManagerTest {

    /** Keeps what is sent, then sends it as the app does. */
    static class RecordingManager extends ChatRequestManager {
        /**
         * Kept in send order, so index 0 is the first request sent.
         */
        final List<PendingRequest> sent = new ArrayList<>();

        RecordingManager() {
            super(null);
        }

        @Override
        protected void sendRequest(PendingRequest pendingRequest) {
            sent.add(pendingRequest);
            // Calls the parent after recording, so the real pending-request and timeout
            // bookkeeping the tests check still runs.
            super.sendRequest(pendingRequest);
        }
    }

    /**
     * Collects successful replies and counts error and timeout calls, so a test can tell exactly
     * which hook ran and how many times.
     */
    static class SayCallback extends ChatRequestManager.ResponseCallback {
        final List<ResponseChatSay> says = new ArrayList<>();
        int errors;
        int timeouts;

        @Override
        public void onChatSay(ResponseChatSay data) {
            says.add(data);
        }

        @Override
        public void onError() {
            errors++;
        }

        @Override
        public void onTimeout() {
            timeouts++;
        }
    }

    /**
     * Builds a say reply for the given sid; the tests use ret_code 0 as success and 401 as
     * failure.
     */
    private static ResponseChatSay reply(String sid, int retCode) {
        ResponseChatSay say = new ResponseChatSay();
        say.sid = sid;
        say.ret_code = retCode;
        say.index = "7";
        return say;
    }

    @Test
    public void aReplyReachesOnlyTheRequestWithItsSidAndOnlyOnce() {
        RecordingManager manager = new RecordingManager();
        SayCallback first = new SayCallback();
        SayCallback second = new SayCallback();
        manager.sendTextMessage("1002", "hello", first);
        manager.sendTextMessage("1003", "hi", second);
        String firstSid = manager.sent.get(0).sid;
        String secondSid = manager.sent.get(1).sid;
        // Each send gets its own sid, which is what lets replies be told apart.
        assertFalse(firstSid.equals(secondSid));
        // The body carries the text under "c" and repeats the request's sid at its top level.
        assertEquals("hello", manager.sent.get(0).body.optJSONObject("c").optString("text"));
        assertEquals(firstSid, manager.sent.get(0).body.optString("sid"));

        // Answers the second request before the first, to show matching goes by sid rather than by
        // send order.
        ResponseChatSay answer = reply(secondSid, 0);
        manager.messageListener.onChatBase(answer);
        assertTrue(first.says.isEmpty());
        assertEquals(1, second.says.size());
        assertSame(answer, second.says.get(0));
        // Delivering the reply removes the pending entry for its sid.
        assertNull(manager.getPendingRequest(secondSid));

        // The same sid again is not a pending request any more: dropped.
        manager.messageListener.onChatBase(reply(secondSid, 0));
        assertEquals(1, second.says.size());
        // An unknown sid is dropped too; the first request still waits.
        manager.messageListener.onChatBase(reply("no-such-sid", 0));
        // Something is still pending under the say path because the first request never got a
        // reply.
        assertTrue(manager.hasPendingRequest("pmsg/v1/say"));
    }

    @Test
    public void aFailedReplyGoesToTheErrorHook() {
        RecordingManager manager = new RecordingManager();
        SayCallback callback = new SayCallback();
        manager.sendShareMessage("1002", "http://127.0.0.1/media/p.png", callback);
        // A share message is sent with content type 2.
        assertEquals(2, manager.sent.get(0).body.optJSONObject("c").optInt("type"));
        // A non-zero ret_code, here 401, goes to onError instead of onChatSay.
        manager.messageListener.onChatBase(reply(manager.sent.get(0).sid, 401));
        assertEquals(1, callback.errors);
        assertTrue(callback.says.isEmpty());
    }

    @Test
    public void aRequestWithoutReplyTimesOutAfterTimeoutMillisAndLaterRepliesAreDropped() {
        RecordingManager manager = new RecordingManager();
        // With 10000 ms, advancing 9000 ms stays short of the timeout and a further 2000 ms (11000
        // in all) passes it.
        manager.timeoutMillis = 10000;
        SayCallback callback = new SayCallback();
        manager.sendTextMessage("1002", "hello", callback);
        String sid = manager.sent.get(0).sid;

        // At 9000 ms nothing has fired and the request is still pending.
        idleAllLoopers(9000);
        assertEquals(0, callback.timeouts);
        assertTrue(manager.hasPendingRequest("pmsg/v1/say"));

        // At 11000 ms the timeout fires once and the pending request is removed.
        idleAllLoopers(2000);
        assertEquals(1, callback.timeouts);
        assertFalse(manager.hasPendingRequest("pmsg/v1/say"));

        // The late reply finds no pending request for its sid and is dropped.
        manager.messageListener.onChatBase(reply(sid, 0));
        assertTrue(callback.says.isEmpty());
    }

    /** Moves the clock on (through the main looper), then runs what is due on the request handler's thread. */
    private static void idleAllLoopers(long millis) {
        // Advancing the main looper's clock moves time on for all loopers.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is already idled; the others are then run at the new time so their
            // due delayed tasks, such as a request timeout, execute.
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }
}
