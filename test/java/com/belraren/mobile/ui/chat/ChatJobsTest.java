package com.belraren.mobile.ui.chat;

import static com.belraren.mobile.testing.ScreenSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.ProgramRunner;
import com.belraren.library.http.communication.SocketIOStatus;
import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.PushSocketManager;
import com.belraren.mobile.ui.chat.album.AlbumActivity;
import com.belraren.mobile.ui.chat.manager.ChatManager;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Chat: Leo (1002) opens the message centre as the home screen's message box does and chats with Ava
 * (1003), whose phone is a plain socket.io client on the backend replacement.
 */
@RunWith(ProgramRunner.Host.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatJobsTest {

    private Backend backend;
    private Socket ava;
    private final List<JSONObject> avaReceived = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1002");
        LoginData avaLogin = ShellTestSupport.signIn("0911000003");
        ShellTestSupport.signIn("0911000002");
        ava = avaPhone(avaLogin);
    }

    @After
    public void stop() throws Exception {
        ProgramRunner.closeAll();
        ava.disconnect();
        ChatManager.getInstance().clearAll();
        Backend.stop();
    }

    /** Ava's phone: signs in to the message namespace and keeps what is said to her. */
    private Socket avaPhone(LoginData login) throws Exception {
        IO.Options options = new IO.Options();
        options.path = "/socket.io";
        options.transports = new String[]{"websocket"};
        Socket socket = IO.socket(backend.baseUrl() + "/msg", options);
        boolean[] authenticated = {false};
        socket.on(Socket.EVENT_CONNECT, args -> {
            try {
                socket.emit("authentication", new org.json.JSONObject()
                        .put("user_id", login.user.user_id).put("user_token", login.token));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        socket.on("authenticated", args -> authenticated[0] = true);
        socket.on("pmsg/v1/said", args -> avaReceived.add(JSONObject.parseObject(args[0].toString())));
        socket.connect();
        await(() -> authenticated[0]);
        return socket;
    }

    private void avaSays(String text) throws Exception {
        ava.emit("pmsg/v1/say", new org.json.JSONObject().put("sid", "ava-" + text).put("to", "1002")
                .put("c", new org.json.JSONObject().put("type", 1).put("text", text)));
    }

    private List<JSONObject> messages(String from, String to) {
        return backend.store.where("messages", m -> from.equals(m.getString("from")) && to.equals(m.getString("to")));
    }

    /**
     * From the launcher, once the main screen's socket is signed in, the home screen's message box opens
     * the message centre: its chats tab.
     */
    private Activity openChats() throws Exception {
        Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        await(() -> PushSocketManager.getInstance().getSocketStatus() == SocketIOStatus.AUTHENTICATION_SUCCEED);
        tap(await(() -> visible(main.findViewById(R.id.img_message_box))));
        Activity centre = ProgramRunner.start(RuntimeEnvironment.getApplication(), started(main, MessageCenterActivity.class));
        tap(centre.findViewById(R.id.message_center_tab_chats));
        return centre;
    }

    /**
     * Ava (whom Leo doesn't follow) has said hello; in the chats tab Leo taps the strangers' group, then her
     * row in that list, then follows her from the chat's stranger warning: the chat screen with her message.
     */
    private Activity openChatWithAva() throws Exception {
        int before = messages("1003", "1002").size();
        avaSays("hello Leo");
        await(() -> messages("1003", "1002").size() == before + 1);
        Activity centre = openChats();
        String strangers = centre.getString(R.string.chat_group_stranger_title);
        tap(await(() -> rowNamed(centre.getWindow().getDecorView(), strangers)));
        Activity list = Robolectric.buildActivity(ChatListActivity.class, started(centre, ChatListActivity.class)).setup().get();
        View ava = await(() -> rowNamed(list.getWindow().getDecorView(), "Ava"));
        // The row shows her last message, and the list ends with its last row (no more pages).
        assertEquals("hello Leo", ((TextView) ava.findViewById(R.id.peek_text)).getText().toString());
        tap(ava);
        // On a phone the window is attached in the same step as onResume; Robolectric runs posted work between the
        // two, so the history is let in before the chat resumes (as a phone's network answer comes after it).
        ActivityController<ChatMessageActivity> opening = Robolectric.buildActivity(ChatMessageActivity.class, started(list, ChatMessageActivity.class));
        Activity chat = opening.create().start().postCreate(null).get();
        await(() -> ((RecyclerView) chat.findViewById(R.id.rv_message_container)).getAdapter().getItemCount() > 0);
        opening.resume().visible().topActivityResumed(true);
        // Leo takes no messages from strangers: her messages stay hidden under the warning until he follows her.
        tap(await(() -> visible(chat.findViewById(R.id.tv_follow))));
        await(() -> backend.store.has("follows", "1002", "1003"));
        awaitMessage(chat, "hello Leo");
        return chat;
    }

    @Test
    public void theStrangersListOpensTheChatWhoseFollowButtonFollowsAndShowsHerMessages() throws Exception {
        Activity chat = openChatWithAva();
        assertNotNull(textShown(chat.getWindow().getDecorView(), R.id.tv_message, "hello Leo"));
        assertEquals(View.GONE, chat.findViewById(R.id.cl_chat_follow_container).getVisibility());
    }

    @Test
    public void textTypedAndSentReachesThePeer() throws Exception {
        Activity chat = openChatWithAva();
        ((EditText) chat.findViewById(R.id.embedded_text_editor)).setText("hi Ava");
        tap(chat.findViewById(R.id.icon_send));
        await(() -> messages("1002", "1003").size() == 1);
        assertEquals("hi Ava", messages("1002", "1003").get(0).getJSONObject("content").getString("text"));
        await(() -> !avaReceived.isEmpty());
        assertEquals("hi Ava", avaReceived.get(0).getJSONObject("content").getString("text"));
        ((EditText) chat.findViewById(R.id.embedded_text_editor)).setText("see you later");
        tap(chat.findViewById(R.id.icon_send));
        await(() -> messages("1002", "1003").size() == 2);
        awaitMessage(chat, "hi Ava");
        awaitMessage(chat, "see you later");
    }

    @Test
    public void aPhotoPickedFromTheAlbumIsUploadedAndSent() throws Exception {
        // A photo on the device (its media store lists the Pictures folder, as ProgramRunner sets it up).
        Robolectric.setupContentProvider(com.belraren.mobile.testing.DeviceMediaStore.class, "media");
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "album-photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity chat = openChatWithAva();
        tap(chat.findViewById(R.id.iv_chat_image));
        Intent picker = started(chat, AlbumActivity.class);
        assertEquals(AlbumActivity.class.getName(), picker.getComponent().getClassName());
        // In the album: the photo's tile (after the camera's) is ticked, then sent.
        Activity album = ProgramRunner.start(RuntimeEnvironment.getApplication(), picker);
        RecyclerView grid = album.findViewById(R.id.rv_album_panel);
        View tile = await(() -> grid.getChildCount() > 1 ? grid.getChildAt(1) : null);
        tap(tile.findViewById(R.id.cb_photo_select));
        tap(album.findViewById(R.id.btn_confirm));
        assertTrue(album.isFinishing());

        await(() -> messages("1002", "1003").size() == 1);
        JSONObject content = messages("1002", "1003").get(0).getJSONObject("content");
        assertEquals(2, content.getIntValue("type"));
        assertTrue(content.getString("src").startsWith(backend.baseUrl()));
        await(() -> !avaReceived.isEmpty());
        assertEquals(content.getString("src"), avaReceived.get(0).getJSONObject("content").getString("src"));
    }

    @Test
    public void aMessageSaidByThePeerAppearsInTheOpenChatAndIsMarkedRead() throws Exception {
        Activity chat = openChatWithAva();
        avaSays("are you there?");
        awaitMessage(chat, "are you there?");
        // Seen in the open chat: the app marks the conversation read.
        await(() -> messages("1003", "1002").stream().allMatch(m -> m.getBooleanValue("read")));
    }

    @Test
    public void aReopenedChatShowsTheOldestMessageAtTheTopAndReadingItClearsTheBadge() throws Exception {
        avaSays("are you awake?");
        await(() -> messages("1003", "1002").size() == 1);
        Activity chat = openChatWithAva();
        int[] older = new int[2];
        int[] newer = new int[2];
        awaitMessage(chat, "are you awake?").getLocationOnScreen(older);
        awaitMessage(chat, "hello Leo").getLocationOnScreen(newer);
        assertTrue(older[1] < newer[1]);
        // Read: the newest is marked, and with it all before it (the badge's count on the server).
        await(() -> messages("1003", "1002").stream().allMatch(m -> m.getBooleanValue("read")));
    }

    @Test
    public void aChatReadFromTheMessageCentreClearsItsRowAndTheHomeNumberDropsByIt() throws Exception {
        Socket mia = avaPhone(ShellTestSupport.signIn("0911000001")); // Mia's phone; Leo and Mia follow each other
        ShellTestSupport.signIn("0911000002");
        for (String text : new String[]{"one", "two"}) {
            mia.emit("pmsg/v1/say", new org.json.JSONObject().put("sid", "mia-" + text).put("to", "1002")
                    .put("c", new org.json.JSONObject().put("type", 1).put("text", text)));
        }
        await(() -> messages("1001", "1002").size() == 2);
        Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        await(() -> PushSocketManager.getInstance().getSocketStatus() == SocketIOStatus.AUTHENTICATION_SUCCEED);
        tap(await(() -> visible(main.findViewById(R.id.img_message_box))));
        Activity centre = ProgramRunner.start(RuntimeEnvironment.getApplication(), started(main, MessageCenterActivity.class));
        tap(centre.findViewById(R.id.message_center_tab_chats));
        View row = await(() -> rowNamed(centre.getWindow().getDecorView(), "Mia"));
        TextView badge = row.findViewById(R.id.unread_count);
        assertEquals("2", badge.getText().toString());
        // Home's message box: the message centre's counts (the official announcements once) and her two.
        TextView home = main.findViewById(R.id.tv_message_box_number_notice);
        Callable<Long> shown = () -> home.getVisibility() == View.VISIBLE ? Long.parseLong(home.getText().toString()) : 0L;
        await(() -> shown.call() == com.belraren.mobile.ui.message.UnreadManager.getInstance().getTotalCount() + 2);
        tap(row);
        ProgramRunner.start(RuntimeEnvironment.getApplication(), started(centre, ChatMessageActivity.class));
        await(() -> messages("1001", "1002").stream().allMatch(m -> m.getBooleanValue("read")));
        ProgramRunner.back();
        await(() -> rowNamed(centre.getWindow().getDecorView(), "Mia").findViewById(R.id.unread_count).getVisibility() == View.GONE);
        ProgramRunner.back();
        await(() -> shown.call() == com.belraren.mobile.ui.message.UnreadManager.getInstance().getTotalCount());
        mia.disconnect();
    }

    @Test
    public void aLongPressDeletesOneMessage() throws Exception {
        Activity chat = openChatWithAva();
        View bubble = textShown(chat.getWindow().getDecorView(), R.id.tv_message, "hello Leo");
        while (!(bubble.getParent() instanceof RecyclerView)) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog options = ShadowDialog.getLatestDialog();
        tap(options.findViewById(R.id.tv_delete));
        await(() -> messages("1003", "1002").get(0).getJSONArray("deleted_by").contains("1002"));
        await(() -> textShown(chat.getWindow().getDecorView(), R.id.tv_message, "hello Leo") == null);
    }

    @Test
    public void deleteAllEmptiesTheConversation() throws Exception {
        openChatWithAva();
        avaSays("second");
        await(() -> messages("1003", "1002").size() == 2);
        ChatManager.getInstance().getOrCreateSession("1003").deleteAllMessages();
        await(() -> messages("1003", "1002").stream().allMatch(m -> m.getJSONArray("deleted_by").contains("1002")));
    }

    @Test
    public void theRoomSettingSilencesAndUnsilencesTheConversation() throws Exception {
        Activity chat = openChatWithAva();
        tap(chat.findViewById(R.id.chat_setting));
        Intent next = started(chat, ChatRoomSettingActivity.class);
        Activity setting = Robolectric.buildActivity(ChatRoomSettingActivity.class, next).setup().get();
        View silence = awaitText(setting.getWindow().getDecorView(), setting.getString(R.string.chat_room_setting_silence));
        // The labelled switch, below the title bar (not under the status bar's strip).
        int[] at = new int[2];
        silence.getLocationOnScreen(at);
        assertTrue(at[1] >= 48 * setting.getResources().getDisplayMetrics().density);
        tap(silence);
        await(() -> backend.store.has("silence", "1002", "1003"));
        tap(silence);
        await(() -> !backend.store.has("silence", "1002", "1003"));
    }

    /** A request of another user's phone to the backend, as her app makes it. */
    private void asUser(LoginData user, String method, String path, String userId) throws Exception {
        okhttp3.RequestBody body = new okhttp3.FormBody.Builder().add("user_id", userId).build();
        try (okhttp3.Response answer = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(backend.baseUrl() + path)
                .header("User-ID", user.user.user_id).header("User-Token", user.token).method(method, body).build()).execute()) {
            assertEquals(0, JSONObject.parseObject(answer.body().string()).getIntValue("code"));
        }
    }

    /** From the chats tab, the club assistant's list, then the chat with this club staff member. */
    private Activity openClubChat(String name) throws Exception {
        Activity centre = openChats();
        tap(await(() -> rowNamed(centre.getWindow().getDecorView(), centre.getString(R.string.chat_group_club_helper_title))));
        Activity list = ProgramRunner.start(RuntimeEnvironment.getApplication(), started(centre, ChatListActivity.class));
        tap(await(() -> rowNamed(list.getWindow().getDecorView(), name)));
        return ProgramRunner.start(RuntimeEnvironment.getApplication(), started(list, ChatMessageActivity.class));
    }

    @Test
    public void leoDeclinesOneClubInvitationAndAcceptsAnother() throws Exception {
        // Mia, an admin of the private club Singers Corner (502), invites him twice: the cards offer Decline and Accept
        LoginData mia = ShellTestSupport.signIn("0911000001");
        ShellTestSupport.signIn("0911000002");
        asUser(mia, "POST", "/imapi-node/api/v1/club/user/invitation/502", "1002");
        asUser(mia, "POST", "/imapi-node/api/v1/club/user/invitation/502", "1002");
        Activity chat = openClubChat("Mia");
        tap(awaitText(chat.getWindow().getDecorView(), chat.getString(R.string.club_chat_message_option_decline)));
        awaitText(chat.getWindow().getDecorView(), chat.getString(R.string.club_chat_message_status_declined));
        tap(awaitText(chat.getWindow().getDecorView(), chat.getString(R.string.club_chat_message_option_accept)));
        await(() -> backend.store.get("members", "502:1002") != null);
        awaitText(chat.getWindow().getDecorView(), chat.getString(R.string.club_chat_message_status_accepted));
        assertEquals(1, backend.store.where("invitations", i -> i.getIntValue("status") == 3).size()); // the declined one stays so
    }

    @Test
    public void theClubAssistantsNoticeOfAnApprovedApplicationOpensTheClub() throws Exception {
        // Leo applies to Singers Corner; Ava, its owner, approves: her notice's button opens the club's page
        LoginData leo = ShellTestSupport.signIn("0911000002");
        LoginData ava = ShellTestSupport.signIn("0911000003");
        ShellTestSupport.signIn("0911000002");
        asUser(leo, "POST", "/imapi-node/api/v1/club/user/application/502", "1002");
        asUser(ava, "POST", "/imapi-node/api/v1/club/admin/502/application/"
                + backend.store.all("applications").get(0).getString("application_id"), "1002");
        Activity chat = openClubChat("Ava");
        awaitMessage(chat, "Your application to join Singers Corner was approved.");
        // a club chat: no follow banner or stranger's warning above the staff's notice
        assertFalse(chat.findViewById(R.id.tv_not_follow_container).isShown()
                || chat.findViewById(R.id.tv_stranger_warning_description).isShown());
        tap(awaitText(chat.getWindow().getDecorView(), "Open Singers Corner"));
        assertEquals("502", started(chat, com.belraren.mobile.ui.club.main.ClubMainPageActivity.class).getStringExtra("club_id"));
    }

    /** Waits for the message bubble with this text; a failure names what the chat shows instead. */
    private static View awaitMessage(Activity chat, String text) throws Exception {
        try {
            return await(() -> textShown(chat.getWindow().getDecorView(), R.id.tv_message, text));
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            describe(chat.getWindow().getDecorView(), shown);
            throw new AssertionError("\"" + text + "\" not shown; shown:" + shown);
        }
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            out.append(" [list ").append(list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()).append(" items, ")
                    .append(list.getChildCount()).append(" shown, ").append(list.getWidth()).append('x').append(list.getHeight()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View visible(View view) {
        return view != null && view.isShown() ? view : null;
    }

    /** The row of the list whose name is this text. */
    private static View rowNamed(View root, String name) {
        View row = textShown(root, R.id.user_name, name);
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A shown TextView with this id and text, or null. */
    private static View textShown(View view, int id, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = textShown(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper (laying out the screens) until the call gives a non-null, non-false value. */
    private static <T> T await(Callable<T> condition) throws Exception {
        // Counted in rounds: the app's clock is Robolectric's, moved on by the looper.
        for (int round = 0; round < 500; round++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 500 rounds");
    }

}
