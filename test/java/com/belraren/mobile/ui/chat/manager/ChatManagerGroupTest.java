/*
 * Tests that the shared ChatManager files each conversation under a "stranger" or "followee" group
 * by the sender's follow flag, and moves it when a TextFlag is posted on the EventBus. A
 * conversation is started either by a live message fed to saidListener or by a room list given to
 * convertToChatList. After each message or post, the main looper is idled so work queued there is
 * done before the checks. All tests share the one instance from getInstance, so each uses its own
 * user ids (2001, 2999, 4001, 4002, 5001) to keep its conversations apart.
 */
package com.belraren.mobile.ui.chat.manager;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belraren.mobile.model.chat.ChatContent;
import com.belraren.mobile.model.chat.ResponseChatList;
import com.belraren.mobile.model.chat.ResponseChatSaid;
import com.belraren.mobile.ui.personal.data.TextFlag;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Incoming messages file a conversation under followee or stranger, and a follow change moves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class ChatManagerGroupTest {

    /**
     * Builds a live message from the given user with nickname "user " plus the id, one unread, and
     * content type 1 carrying the text; the name check on the session relies on that nickname.
     */
    private static ResponseChatSaid said(String from, boolean followed, String text) {
        ResponseChatSaid said = new ResponseChatSaid();
        said.from = from;
        said.from_nickname = "user " + from;
        said.from_avatar = "http://127.0.0.1/media/avatar/" + from + ".png";
        // This flag picks the starting group: false files the conversation under "stranger".
        said.isFollowed = followed;
        said.index = "1";
        said.unread = 1;
        said.createAt = 1000L;
        said.content = new ChatContent();
        said.content.type = 1;
        said.content.text = text;
        return said;
    }

    @Test
    public void aMessageSaidByAStrangerLandsInStrangersAndMovesToFolloweesOnFollow() {
        ChatManager manager = ChatManager.getInstance();
        // Feeds the message straight into the listener, as an incoming socket message would
        // arrive.
        manager.saidListener.onSaid(said("2001", false, "hello"));
        // Runs whatever the listener queued on the main looper, so the session and its group are
        // set before the checks.
        ShadowLooper.idleMainLooper();

        // The message has already created this session, so this returns it with its one message
        // rather than a new empty one.
        ChatManager.ChatSession session = manager.getOrCreateSession("2001");
        assertEquals("stranger", session.getGroup().getType());
        assertEquals("user 2001", session.getName());
        assertEquals(1, session.getMessages().size());
        assertTrue(manager.getChatGroup("stranger").children.contains(session));

        // Following the user moves the same session object from the stranger group's children to
        // the followee group's, which both membership checks confirm.
        EventBus.getDefault().post(new TextFlag("2001", true));
        ShadowLooper.idleMainLooper();
        assertEquals("followee", session.getGroup().getType());
        assertTrue(manager.getChatGroup("followee").children.contains(session));
        assertTrue(!manager.getChatGroup("stranger").children.contains(session));

        // Unfollowing sends it back to the stranger group.
        EventBus.getDefault().post(new TextFlag("2001", false));
        ShadowLooper.idleMainLooper();
        assertEquals("stranger", session.getGroup().getType());
    }

    @Test
    public void aFollowChangeOfAUserWithoutConversationCreatesNone() {
        ChatManager manager = ChatManager.getInstance();
        // Counts first because the shared singleton may already hold followees from other tests,
        // so an absolute count would depend on test order.
        int before = manager.getChatGroup("followee").children.size();
        EventBus.getDefault().post(new TextFlag("2999", true));
        ShadowLooper.idleMainLooper();
        assertEquals(before, manager.getChatGroup("followee").children.size());
    }

    /**
     * Builds one room-list entry for the user with the given unread count and a type 1 text
     * message.
     */
    private static ResponseChatList.ResponseChatRoom room(String userId, int unread) {
        ResponseChatList.ResponseChatRoom room = new ResponseChatList.ResponseChatRoom();
        room.index = "7";
        room.unread = unread;
        room.ts = 1000L;
        room.user = new ResponseChatList.ChatUser();
        room.user.user_id = userId;
        room.user.nickname = "user " + userId;
        room.content = new ChatContent();
        room.content.type = 1;
        room.content.text = "hi";
        return room;
    }

    /**
     * Only the stranger part of the response is filled; the followee part stays unset.
     */
    private static ResponseChatList strangerList(ResponseChatList.ResponseChatRoom... rooms) {
        ResponseChatList list = new ResponseChatList();
        list.result = new ResponseChatList.Result();
        list.result.stranger = Arrays.asList(rooms);
        return list;
    }

    @Test
    public void aListedRoomWithUnreadMessagesHasItsLastMessageUnread() {
        ChatManager manager = ChatManager.getInstance();
        // Room 4001 has 2 unread messages and room 4002 has none.
        manager.convertToChatList(0, 100, "stranger", strangerList(room("4001", 2), room("4002", 0)));

        // The last message's status follows the unread count: 2 for the room with unread messages,
        // 8 for the one without.
        assertEquals(2, manager.getOrCreateSession("4001").getMessage().getStatus());
        assertEquals(8, manager.getOrCreateSession("4002").getMessage().getStatus());
    }

    @Test
    public void aFollowChangeMovesAConversationLoadedFromTheRoomList() {
        ChatManager manager = ChatManager.getInstance();
        // Loads the conversation from the room list rather than from a live message, to show a
        // follow event moves such a session too.
        manager.convertToChatList(0, 100, "stranger", strangerList(room("5001", 0)));
        ChatManager.ChatSession session = manager.getOrCreateSession("5001");
        assertEquals("stranger", session.getGroup().getType());

        EventBus.getDefault().post(new TextFlag("5001", true));
        ShadowLooper.idleMainLooper();
        assertEquals("followee", session.getGroup().getType());
        assertTrue(manager.getChatGroup("followee").children.contains(session));
    }
}
