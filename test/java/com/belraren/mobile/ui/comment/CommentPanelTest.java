package com.belraren.mobile.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.video.HomeVideoFeedTest;
import com.belraren.mobile.ui.video.VideoActivity;
import com.belraren.mobile.ui.video.VideoPlayerFragment;
import com.belraren.mobile.ui.video.base.VideoPageAdapter;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Backend;

/**
 * The comment panel of a video opened by a moyin://videoclip link (seed: video 2001 has Leo's comment 9001
 * "Nice moves!" with Mia's reply 9002): the panel lists the comments; a comment is posted, replied to and
 * liked from it; its replies open the comment's detail screen; and the long-press menu copies the comment and
 * offers the comment reward to a user with the internal tools (Ava, im_admin 3).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class CommentPanelTest {

    private Activity screen;
    private CommentFragment panel;
    private RecyclerView list;
    private TextView count;   // the video page's comment count

    /** Opens video 2001 from its link and its comment panel from the page's comment button. */
    private void openPanel() throws Exception {
        openPanel("2001");
    }

    private void openPanel(String video) throws Exception {
        ShellTestSupport.interestsChosen("1001", "1003");   // else the interests page covers the player
        screen = HomeVideoFeedTest.start("moyin://videoclip?videoclipID=" + video, VideoActivity.class);
        VideoPlayerFragment player = HomeVideoFeedTest.find(((FragmentActivity) screen).getSupportFragmentManager(),
                VideoPlayerFragment.class);
        HomeVideoFeedTest.settle(screen);
        VideoPageAdapter videos = (VideoPageAdapter) ((androidx.viewpager.widget.ViewPager)
                player.getView().findViewById(R.id.view_pager)).getAdapter();
        assertEquals(video, videos.getVideo(0).recording_id);
        count = videos.getCurrentView().findViewById(R.id.comment_count);
        videos.getCurrentView().findViewById(R.id.comment_layout).performClick();
        HomeVideoFeedTest.settle(screen);
        panel = (CommentFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("CommentFragment");
        assertNotNull(panel);
        list = panel.getView().findViewById(R.id.comment_list);
    }

    private View row(String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (com.belraren.mobile.testing.ScreenSupport.findText(row, text) != null) return row;
        }
        throw new AssertionError("no comment row \"" + text + "\"");
    }

    private void send(String text) throws Exception {
        EditText input = panel.getView().findViewById(R.id.embedded_text_editor);
        input.setText(text);
        panel.getView().findViewById(R.id.icon_send).performClick();
        HomeVideoFeedTest.settle(screen);
    }

    /** The colour of a comment's like button, which carries its word on its heart (its background). */
    private static int heart(View praise) {
        return ((android.graphics.drawable.GradientDrawable) praise.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static List<JSONObject> comments(String text) {
        return Backend.get().store.where("comments", "comment", text);
    }

    /** Leo's rocket level (seed: 2) shows as the badge by his name on his comment, and Mia's fan badge (he follows her). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the fan badge's picture is decoded
    public void aCommentersRocketLevelShowsByHisName() throws Exception {
        ShellTestSupport.signIn("0911000001");
        openPanel();
        assertTrue(row("Nice moves!").findViewById(R.id.ic_rocket_level).isShown());
        com.facebook.drawee.view.SimpleDraweeView fan = row("Nice moves!").findViewById(R.id.img_fan);
        com.belraren.mobile.testing.ScreenSupport.await(() -> fan.isShown() && fan.getHierarchy().hasImage());
    }

    /** A comment with a word of the seed's list (scam) is not posted: a Notice tells why, with its OK. */
    @Test
    public void aForbiddenWordGetsTheNoticeAndIsNotPosted() throws Exception {
        ShellTestSupport.signIn("0911000001");
        openPanel("2005");
        send("What a scam");
        Dialog notice = com.belraren.mobile.testing.ScreenSupport.awaitDialog("Notice");
        assertNotNull(com.belraren.mobile.testing.ScreenSupport.findText(notice.getWindow().getDecorView(), "OK"));
        assertTrue(comments("What a scam").isEmpty());
        assertEquals(null, com.belraren.mobile.testing.ScreenSupport.findText(list, "What a scam"));
    }

    /** Video 2002 (seed): Nora's comment comes from the partner app: her avatar opens her card, its Open the store, its Close closes it. */
    @Test
    public void aPartnerAppCommentersAvatarOpensHerCard() throws Exception {
        ShellTestSupport.signIn("0911000001");
        openPanel("2002");
        com.belraren.mobile.testing.ScreenSupport.click(row("Saw this on JalmeVia, looks so good").findViewById(R.id.avatar));
        Dialog card = com.belraren.mobile.testing.ScreenSupport.awaitDialog("JalmeVia ID: 5001");
        com.belraren.mobile.testing.ScreenSupport.click(com.belraren.mobile.testing.ScreenSupport.findText(card.getWindow().getDecorView(), "Open"));
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("market://"));
        com.belraren.mobile.testing.ScreenSupport.click(com.belraren.mobile.testing.ScreenSupport.findText(card.getWindow().getDecorView(), "Close"));
        assertFalse(card.isShowing());
    }

    /**
     * Video 2005 (seed): Leo's pinned comment links its "park guide" page; Ava's "first first first" is folded,
     * and here her "second second" too: the folded row unfolds both, and the list is told of both.
     */
    @Test
    public void thePinnedCommentsLinkOpensItsPageAndTheFoldedRowUnfolds() throws Exception {
        ShellTestSupport.signIn("0911000001");
        JSONObject second = (JSONObject) Backend.get().store.get("comments", "9056").clone();
        second.put("id", "9057");
        second.put("comment", "second second");
        Backend.get().store.put("comments", second);
        openPanel("2005");
        TextView pinned = row("Before you ride here, read the park guide").findViewById(R.id.comment);
        ((android.text.Spanned) pinned.getText()).getSpans(0, pinned.length(), android.text.style.ClickableSpan.class)[0].onClick(pinned);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.belraren.mobile.ui.webview.WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("ordinal_url").endsWith("/media/page/park_guide.html"));

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        HomeVideoFeedTest.settle(screen);
        assertEquals(null, com.belraren.mobile.testing.ScreenSupport.findText(list, "first first first"));
        int[] told = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { told[0] = list.getAdapter().getItemCount(); }
            @Override public void onItemRangeInserted(int start, int n) { told[0] += n; }
            @Override public void onItemRangeRemoved(int start, int n) { told[0] -= n; }
        });
        com.belraren.mobile.testing.ScreenSupport.click(row("Folded comments: 2"));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        HomeVideoFeedTest.settle(screen);
        assertNotNull(row("first first first"));
        assertNotNull(row("second second"));
        assertEquals(list.getAdapter().getItemCount(), told[0]);
    }

    @Test
    public void postReplyLikeAndOpenTheDetail() throws Exception {
        LoginData me = ShellTestSupport.signIn("0911000001");
        openPanel();
        assertNotNull(row("Nice moves!"));
        nickShown(row("Nice moves!"), "Leo");

        send("Great video");
        assertEquals(1, comments("Great video").size());
        assertNotNull(row("Great video"));
        // the backend's pretty times: how long ago, or the date for an older comment
        assertEquals("just now", ((TextView) row("Great video").findViewById(R.id.comment_time)).getText().toString());
        String older = ((TextView) row("Nice moves!").findViewById(R.id.comment_time)).getText().toString();
        assertTrue(older, older.matches("\\d{4}-\\d{2}-\\d{2}"));

        row("Nice moves!").performClick();
        HomeVideoFeedTest.settle(screen);
        send("Me too");
        assertEquals("9001", comments("Me too").get(0).getString("parent_comment_id"));

        int unliked = heart(row("Nice moves!").findViewById(R.id.praise));
        row("Nice moves!").findViewById(R.id.praise).performClick();
        HomeVideoFeedTest.settle(screen);
        assertTrue(Backend.get().store.has("comment_likes", me.user.user_id, "9001"));
        assertNotEquals("a liked comment's heart looks liked", unliked, heart(row("Nice moves!").findViewById(R.id.praise)));

        View replies = row("Nice moves!").findViewById(R.id.reply_comment_list);
        long now = SystemClock.uptimeMillis();
        replies.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity detailScreen = Robolectric.buildActivity(CommentDetailActivity.class, detail).setup().get();
        HomeVideoFeedTest.settle(detailScreen);
        RecyclerView thread = detailScreen.findViewById(R.id.comment_list);
        assertNotNull(com.belraren.mobile.testing.ScreenSupport.findText(thread.getChildAt(0), "Nice moves!"));   // the comment, then its replies
        assertTrue(((TextView) thread.getChildAt(1).findViewById(R.id.comment)).getText().toString().startsWith("Thanks!"));
        nickShown(thread.getChildAt(0), "Leo");
        nickShown(thread.getChildAt(1), "Mia");
        assertTrue(((TextView) thread.getChildAt(2).findViewById(R.id.comment)).getText().toString().startsWith("Me too"));
    }

    /** The row shows its writer's name: the nick with its parents visible and of a real size. */
    private static void nickShown(View row, String nick) {
        TextView name = row.findViewById(R.id.nick);
        assertEquals(nick, name.getText().toString());
        assertTrue(nick, name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
    }

    /** A long press on the comment, then a tap on the menu's item of that label. */
    private void menuItem(String comment, String label) throws Exception {
        row(comment).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.findText(menu.getContentView(), label));
        HomeVideoFeedTest.settle(screen);
    }

    @Test
    public void aDeletedCommentLeavesTheListAndTheCount() throws Exception {
        ShellTestSupport.signIn("0911000001");
        openPanel();
        send("Delete me");
        int before = Integer.parseInt(count.getText().toString());
        menuItem("Delete me", "Delete");
        com.belraren.mobile.testing.ScreenSupport.tap(HomeVideoFeedTest.shownDialog(
                com.belraren.mobile.ui.comment.dialog.ConfirmDialog.class).findViewById(R.id.btn_confirm));
        com.belraren.mobile.testing.ScreenSupport.await(() -> comments("Delete me").isEmpty());
        com.belraren.mobile.testing.ScreenSupport.await(() -> com.belraren.mobile.testing.ScreenSupport.findText(list, "Delete me") == null);
        // the last row is the load-more footer, not an empty comment row
        assertEquals(null, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.comment));
        assertEquals(String.valueOf(before - 1), count.getText().toString());
    }

    @Test
    public void theLongPressMenuOffersTheCommentReward() throws Exception {
        ShellTestSupport.signIn("0911000003");
        openPanel();
        menuItem("Nice moves!", "Copy");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Nice moves!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menuItem("Nice moves!", "Reward");
        Dialog reward = HomeVideoFeedTest.shownDialog(OptionsDialog.class);
        assertNotNull(com.belraren.mobile.testing.ScreenSupport.findText(reward.getWindow().getDecorView(), "Insightful"));
        com.belraren.mobile.testing.ScreenSupport.click(com.belraren.mobile.testing.ScreenSupport.findText(reward.getWindow().getDecorView(), "Funny"));
        Dialog confirm = HomeVideoFeedTest.shownDialog(com.belraren.mobile.widgets.dialog.MessageDialog.class);
        // a two-button dialog: no retake button, no never-show-again box
        assertFalse(confirm.findViewById(R.id.retake).isShown());
        assertFalse(confirm.findViewById(R.id.never_show_again).isShown());
        com.belraren.mobile.testing.ScreenSupport.click(confirm.findViewById(R.id.confirm));
        HomeVideoFeedTest.settle(screen);
        // the reward's tag image (seed: tag 1) is the comment's god badge
        assertEquals(Backend.get().baseUrl() + "/media/cover/ctag1.png", Backend.get().store.get("comments", "9001").getString("is_god"));
    }

    /** An "@" typed in the middle of a comment opens Mention friends; a letter typed mid-text while the text ends with "@" does not. */
    @Test
    public void anAtTypedMidCommentOpensMentionFriends() throws Exception {
        ShellTestSupport.signIn("0911000001");
        openPanel();
        EditText input = panel.getView().findViewById(R.id.embedded_text_editor);
        input.setText("hi there");
        input.getText().insert(3, "@");
        com.belraren.mobile.testing.ScreenSupport.started(screen, com.belraren.mobile.ui.record.MentionFriendsActivity.class);
        input.setText("hi @");
        input.getText().insert(0, "o");
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
