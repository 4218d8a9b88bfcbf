/*
 * Covers both push entry points and the portal they lead to. An FCM data message and a GeTui
 * transmit payload must each post one notification whose tap intent targets PushPortalActivity.
 * openPortal starts the portal with a given intent and returns the activity it launches next. That
 * intent carries the jump_link that the message type maps to. NotificationFactory's choice between
 * a picture and a normal notification is checked on the image field alone.
 */
package com.belraren.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belraren.mobile.push.notification.impl.NormalNotification;
import com.belraren.mobile.push.notification.impl.NotificationFactory;
import com.belraren.mobile.push.notification.impl.PictureNotification;
import com.belraren.mobile.ui.main.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A push reaches the code's own FCMService.onMessageReceived or GeTui callback, is posted as a notification, and a
 * tap on it goes through PushPortalActivity to the screen its message names.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class PushNotificationTest {

    /**
     * Robolectric gives each test a fresh application, so the notification manager starts with no
     * notifications and a count of 1 means this push alone.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void dataPushShowsNotificationWhoseTapOpensTheTopic() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New topic");
        data.put("content", "Come and see");
        // The prefix is put before the title: "[Hot] " plus "New topic" gives the title asserted
        // below.
        data.put("title_prefix", "[Hot] ");
        data.put("type", "1");
        data.put("topic_id", "42");
        FCMService service = Robolectric.setupService(FCMService.class);
        service.onMessageReceived(new RemoteMessage("sender", "m-1", null, data));

        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("[Hot] New topic", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come and see", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent reads the intent the PendingIntent wraps, so the tap can be replayed
        // without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushPortalActivity.class.getName(), tap.getComponent().getClassName());
        Intent next = openPortal(tap);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("moyin://topiccollection/?topicID=42", next.getStringExtra("jump_link"));
    }

    @Test
    public void geTuiPushShowsNotificationWhoseTapOpensItsDeepLink() {
        com.igexin.sdk.message.GTTransmitMessage message = new com.igexin.sdk.message.GTTransmitMessage();
        message.setTaskId("task-1");
        message.setMessageId("m-2");
        // A JSON payload in UTF-8 bytes; type 5 passes deeplink_url through unchanged as the jump
        // link.
        message.setPayload("{\"title\":\"Hi\",\"content\":\"there\",\"type\":5,\"deeplink_url\":\"moyin://task\"}"
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Robolectric.buildService(GTPushIntentService.class).create().get().onReceiveMessageData(context, message);

        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The auto-cancel flag must be set, so the notification is removed when tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("moyin://task", openPortal(shadowOf(notification.contentIntent).getSavedIntent()).getStringExtra("jump_link"));
    }

    @Test
    public void messageTypeNamesTheScreen() {
        PushMessageBody body = new PushMessageBody();
        // Type 2 builds a song collection link from song_id. Type 4 passes link through unchanged,
        // and type 5 passes deeplink_url through.
        body.type = 2;
        body.song_id = "7";
        assertEquals("moyin://songcollection/?songID=7", openPortal(portalIntent(body)).getStringExtra("jump_link"));

        body = new PushMessageBody();
        body.type = 4;
        body.link = "https://example.com/page";
        assertEquals("https://example.com/page", openPortal(portalIntent(body)).getStringExtra("jump_link"));

        body = new PushMessageBody();
        body.type = 5;
        body.deeplink_url = "moyin://task";
        assertEquals("moyin://task", openPortal(portalIntent(body)).getStringExtra("jump_link"));

        body = new PushMessageBody();
        // Type 6 builds a chat link from four fields, in the order followed, name, avatar, id.
        body.type = 6;
        body.user_id = "1002";
        body.nick_name = "Amy";
        body.avatar = "a.png";
        body.is_followed = "1";
        assertEquals("moyin://message/chat?followed=1&name=Amy&avatar=a.png&id=1002",
                openPortal(portalIntent(body)).getStringExtra("jump_link"));

        body = new PushMessageBody();
        // Type 3 is checked by its target and the IS_PUSH_EVENT flag, not by a link.
        body.type = 3;
        body.recording_id = "9001";
        Intent video = openPortal(portalIntent(body));
        assertEquals(MainActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("IS_PUSH_EVENT", false));

        body = new PushMessageBody();
        // Type 0 with no other field falls back to MainActivity with no jump_link.
        body.type = 0;
        Intent main = openPortal(portalIntent(body));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(null, main.getStringExtra("jump_link"));
    }

    @Test
    public void aPushWithAnImageIsBuiltAsAPictureNotification() {
        PushMessageBody body = new PushMessageBody();
        // Any non-empty image gives a PictureNotification. The empty string below gives a
        // NormalNotification, so an empty image counts as none.
        body.image = "http://127.0.0.1/media/cover/1.png";
        assertTrue(new NotificationFactory().create(body) instanceof PictureNotification);
        body.image = "";
        assertTrue(new NotificationFactory().create(body) instanceof NormalNotification);
    }

    private Intent portalIntent(PushMessageBody body) {
        Intent intent = new Intent(context, PushPortalActivity.class);
        intent.putExtra(PushPortalActivity.EXTRA_PUSH_MESSAGE_BODY, body);
        return intent;
    }

    private Intent openPortal(Intent intent) {
        // setup runs the portal through resume. The portal must start its next screen and finish
        // within that, which the two asserts below check.
        PushPortalActivity portal = Robolectric.buildActivity(PushPortalActivity.class, intent).setup().get();
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(portal.isFinishing());
        return next;
    }
}
