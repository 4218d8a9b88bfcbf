package com.belraren.mobile.ui.message;

import static com.belraren.mobile.testing.ScreenSupport.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.chat.MessageCenterActivity;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * The message centre that moyin://messagebox opens for Mia (1001): the unread counts of comments, likes and
 * mentions, the official accounts, and the list each entry opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessageCentreTest {

    private Activity centre;
    private Backend backend;

    @Before
    public void open() throws Exception {
        backend = ShellTestSupport.backend();
        // Ava mentions Mia under one of her own videos (seed: Leo commented on Mia's 2001, Leo and Ava liked it).
        com.alibaba.fastjson.JSONObject mention = new com.alibaba.fastjson.JSONObject();
        mention.put("target", "r:2003");
        mention.put("recording_id", "2003");
        mention.put("user_id", "1003");
        mention.put("comment", "@1100001 come and sing");
        mention.put("parent_comment_id", "0");
        mention.put("create_time", "1700003000");
        mention.put("status", 0);
        mention.put("mentions", new com.alibaba.fastjson.JSONArray(java.util.Arrays.asList((Object) "1100001")));
        backend.store.put("comments", mention);
        // Mia has chosen her interests (else the home screen asks for them first).
        ShellTestSupport.interestsChosen("1001");
        ShellTestSupport.signIn("0911000001");
        centre = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://messagebox");
        assertEquals(MessageCenterActivity.class, centre.getClass());
    }

    @After
    public void stop() throws Exception {
        Backend.stop();
    }

    @Test
    public void theNoticesShowTheUnreadCountsAndTheOfficialAccounts() throws Exception {
        awaitText(centre.getWindow().getDecorView(), "StreamHub Team");
        assertEquals("1", await(() -> badgeOf(centre.getString(R.string.reply))));
        assertEquals("2", badgeOf(centre.getString(R.string.praise)));
        assertEquals("1", badgeOf(centre.getString(R.string.mentioned_mine)));
        awaitText(centre.getWindow().getDecorView(), "StreamHub Team");
        awaitText(centre.getWindow().getDecorView(), "Welcome to StreamHub!");
        assertEquals(4, UnreadManager.getInstance().getTotalCount() - UnreadManager.getInstance().getAnnounceCount());
    }

    @Test
    public void theCommentsEntryListsTheCommentsOnMyVideos() throws Exception {
        Activity list = openEntry(centre.getString(R.string.reply), CommentListActivity.class);
        awaitText(list.getWindow().getDecorView(), "Nice moves!");
        // Leo's comment is on Mia's video: labelled so.
        awaitText(list.getWindow().getDecorView(), list.getString(R.string.comment_your_video));
        // Read: the count drops in the centre, and the server counts none new.
        await(() -> badgeOf(centre.getString(R.string.reply)) == null);
        assertEquals("2", badgeOf(centre.getString(R.string.praise)));
        assertEquals(0, app.net.RetrofitClient.getRetrofit().create(MessageApi.class).getNotices().blockingGet().data.comment_count);
    }

    @Test
    public void theLikesEntryListsWhoLikedMyVideos() throws Exception {
        // Ava likes Mia's 2004 now (from her phone): the row tells the like's own time.
        ShellTestSupport.signIn("0911000003");
        com.alibaba.fastjson.JSONObject like = new com.alibaba.fastjson.JSONObject();
        like.put("favor_type", 1);
        app.net.RetrofitClient.getRetrofit().create(com.belraren.mobile.ui.video.VideoApi.class).likeVideo("2004", like).blockingGet();
        ShellTestSupport.signIn("0911000001");
        Activity list = openEntry(centre.getString(R.string.praise), PraiseListActivity.class);
        awaitText(list.getWindow().getDecorView(), "Leo");
        awaitText(list.getWindow().getDecorView(), "Ava");
        awaitText(list.getWindow().getDecorView(), "just now");
    }

    @Test
    public void theLikesEntryShowsALikeOfMyCommentWithTheLikedCommentAndTheLikesTime() throws Exception {
        // Ava likes Mia's reply "Thanks!" (9002, to Leo's "Nice moves!") now.
        ShellTestSupport.signIn("0911000003");
        app.net.RetrofitClient.getRetrofit().create(com.belraren.mobile.ui.comment.api.CommentApi.class).likeComment("2001", "9002", 1).blockingFirst();
        ShellTestSupport.signIn("0911000001");
        Activity list = openEntry(centre.getString(R.string.praise), PraiseListActivity.class);
        tap((View) awaitText(list.getWindow().getDecorView(), list.getString(R.string.comment)).getParent());
        View row = rowOf(awaitText(list.getWindow().getDecorView(), list.getString(R.string.like_your_comment)));
        assertEquals("Thanks!", ((TextView) row.findViewById(R.id.reply_comment)).getText().toString());
        assertEquals("just now", ((TextView) row.findViewById(R.id.comment_date)).getText().toString());
    }

    @Test
    public void theMentionsEntryListsTheCommentsThatMentionMe() throws Exception {
        Activity list = openEntry(centre.getString(R.string.mentioned_mine), MentionedListActivity.class);
        await(() -> screenText(list.getWindow().getDecorView()).contains("come and sing"));
    }

    @Test
    public void anOfficialAccountOpensItsAnnouncements() throws Exception {
        Activity list = openEntry("StreamHub Team", OfficialAnnouncementActivity.class);
        awaitText(list.getWindow().getDecorView(), "Welcome to StreamHub!");
    }

    /** A reply that completes after the comments list was emptied leaves the list as it is. */
    @Test
    public void aReplyDoneAfterTheCommentsListEmptiedChangesNothing() throws Exception {
        CommentAdapter adapter = new CommentAdapter(centre, CommentListFragment.TYPE_MINE, null);
        adapter.addComments(new java.util.ArrayList<>(), true);
        adapter.markReplied("9001");
        assertEquals(0, adapter.getDataCount());
    }

    /** Taps the row with this title in the notices page and starts the screen it asks for. */
    private Activity openEntry(String title, Class<? extends Activity> expected) throws Exception {
        View row = awaitText(centre.getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
        Intent next = started(centre, expected);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Started as the program starts it: its window is attached with onResume (the lists drop an answer
        // that comes while their views are not attached).
        return ProgramRunner.start(RuntimeEnvironment.getApplication(), next);
    }

    /** The unread count shown in the row with this title, or null. */
    private String badgeOf(String title) {
        View text = findText(centre.getWindow().getDecorView(), title);
        if (text == null) {
            return null;
        }
        View row = (View) text.getParent();
        while (row.findViewById(R.id.unread_count) == null) {
            row = (View) row.getParent();
        }
        TextView badge = row.findViewById(R.id.unread_count);
        return badge.getVisibility() == View.VISIBLE && badge.getText().length() > 0 ? badge.getText().toString() : null;
    }

    private static boolean shown(View root, String text) {
        return findText(root, text) != null;
    }

    /** Waits for a shown text under the view; a failure names what the view shows instead. */
    private static View awaitText(View root, String text) throws Exception {
        try {
            return await(() -> findText(root, text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; shown:" + screenText(root) + "; lists:" + lists(root));
        }
    }

    private static String lists(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            return " [" + (list.getAdapter() == null ? "no adapter" : list.getAdapter().getItemCount() + " items, "
                    + list.getChildCount() + " shown, " + list.getWidth() + "x" + list.getHeight()) + "]";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(lists(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

}
