/*
 * Opens club pages, and the screens reached from them, through moyin links as seed users, acts on
 * them with taps, and checks the outcome in the backend store and on screen. openAs signs in and
 * starts a link, and openClub also requires that a ClubMainPageActivity came up. chooseInMenu,
 * join and openManagementScreen hold the shared steps of the settings menu, the join flow and the
 * management screens. A screen started by a tap is built from its recorded intent. With the looper
 * paused, data that loads later is checked through await lambdas that return null or false until
 * it is ready.
 */
package com.belraren.mobile.ui.club.main;

import static com.belraren.mobile.testing.ScreenSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.club.CommonManagementActivity;
import com.belraren.mobile.ui.club.create.ClubAnnounceActivity;
import com.belraren.mobile.ui.club.invite.ClubInviteUserActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * A club's page as a moyin://clubHome link opens it, and the screens its buttons and settings menu open.
 * Seed: Dance Crew (501, joins automatically) of Mia (1001) with member Leo (1002); Singers Corner (502,
 * applications reviewed) of Ava (1003).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClubPageTest {

    private Backend backend;

    @Before
    public void start() throws Exception {
        // Set before each test; its store holds the membership, story, application and blacklist
        // records that the tests check.
        backend = ShellTestSupport.backend();
        // The seed users have chosen their interests (else the home screen asks for them first).
        ShellTestSupport.interestsChosen("1001", "1002", "1003");
    }

    @After
    public void stop() throws Exception {
        Backend.stop();
    }

    private Activity openAs(String mobile, String link) throws Exception {
        ShellTestSupport.signIn(mobile);
        Activity shown = ProgramRunner.start(RuntimeEnvironment.getApplication(), link);
        assertNotNull(shown);
        return shown;
    }

    private Activity openClub(String mobile, String clubId) throws Exception {
        Activity page = openAs(mobile, "moyin://clubHome?clubID=" + clubId);
        assertEquals(ClubMainPageActivity.class, page.getClass());
        return page;
    }

    @Test
    public void aMemberSeesTheClubPage() throws Exception {
        // 0911000002 signs Leo in, a member of Dance Crew (501) in the seed.
        Activity page = openClub("0911000002", "501");
        awaitText(page.getWindow().getDecorView(), "Dance Crew");
        awaitText(page.getWindow().getDecorView(), "We dance together");
    }

    @Test
    public void aMemberCommentsOnTheAnnouncementInTheCommentPanelOverTheClubPage() throws Exception {
        Activity page = openClub("0911000002", "501");
        // The announcement's row is found by its text, and its comment icon opens the panel, which
        // is looked up by fragment tag once it has been added.
        tap(rowOf(awaitText(page.getWindow().getDecorView(), "Practice on Saturday at 3pm!")).findViewById(R.id.img_ic_comment));
        Fragment panel = await(() -> ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("CommentFragment"));
        ((EditText) panel.getView().findViewById(R.id.embedded_text_editor)).setText("See you there");
        tap(panel.getView().findViewById(R.id.icon_send));
        awaitText(panel.getView(), "See you there");
    }

    @Test
    public void theOwnerTakesTheAnnouncementOffTheTopAndPinsTheVideoStory() throws Exception {
        Activity page = openClub("0911000001", "501");
        tap(rowOf(awaitText(page.getWindow().getDecorView(), "Practice on Saturday at 3pm!")).findViewById(R.id.img_feed_more));
        // Each sheet entry is matched by its string resource inside the latest dialog, and is
        // awaited because the sheet may fill after it shows.
        tap(awaitText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.cancel_story_on_top)));
        await(() -> backend.store.get("stories", "5104").getIntValue("on_top") == 0);
        tap(rowOf(awaitText(page.getWindow().getDecorView(), "Learning the #dancechallenge")).findViewById(R.id.img_feed_more));
        tap(awaitText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.put_story_on_top)));
        // Story 5104 must leave the top and story 5101 must reach it, in that order.
        await(() -> backend.store.get("stories", "5101").getIntValue("on_top") == 1);
    }

    /** A video being posted to the club stands first on its page as a placeholder with the draft's cover. */
    @Test
    public void aPostsPlaceholderOnTheClubPageShowsItsCover() throws Exception {
        Activity page = openClub("0911000001", "501");
        awaitText(page.getWindow().getDecorView(), "Dance Crew");
        // Reports upload progress for a draft tied to club 501 that carries a cover path; the page
        // must then show its placeholder.
        com.belraren.mobile.ui.record.EditorManager.get().updateProgress(1, 100,
                new com.belraren.mobile.ui.record.model.ShareDraft.Builder().setCoverPath("/tmp/cover.jpg").setClubId("501").build());
        com.facebook.drawee.view.SimpleDraweeView cover = await(() -> page.findViewById(R.id.img_upload_cover));
        // The test checks only that the cover view was given a controller, not that a picture was
        // drawn.
        await(() -> cover.getController() != null);
        com.belraren.mobile.ui.record.EditorManager.get().onCanceled(false); // no upload stays in progress for the next test
    }

    @Test
    public void aNonMemberJoinsAClubThatAcceptsEveryone() throws Exception {
        Activity page = openClub("0911000003", "501");
        join(page);
        // Membership records are keyed by club id, a colon and user id, so 501:1003 is Ava in
        // Dance Crew, which she joins without review.
        await(() -> backend.store.get("members", "501:1003") != null);
    }

    @Test
    public void theOwnerApprovesAnApplicationInTheApplicationList() throws Exception {
        // Returns the pass button on Leo's row of Ava's application list; approving also needs the
        // confirm in the latest dialog.
        View pass = applyToSingersCornerAndOpenTheApplication(R.id.pass_button);
        tap(pass);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // Approval must create the 502:1002 membership.
        await(() -> backend.store.get("members", "502:1002") != null);
        // Leo's row names who approved him.
        await(() -> screenText(applications.getWindow().getDecorView()).contains("Approved by Ava"));
    }

    @Test
    public void theOwnerRejectsAnApplicationInTheApplicationList() throws Exception {
        View reject = applyToSingersCornerAndOpenTheApplication(R.id.reject_button);
        tap(reject);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // Every application of user 1002 must have left adjudge_status 0. allMatch is true on an
        // empty list, which is why the application record is awaited before this list is opened.
        await(() -> backend.store.where("applications", a -> "1002".equals(a.getString("user_id"))).stream()
                .allMatch(a -> a.getIntValue("adjudge_status") != 0));
        // A rejection adds no membership.
        assertNull(backend.store.get("members", "502:1002"));
        await(() -> screenText(applications.getWindow().getDecorView()).contains("Rejected by Ava"));
    }

    @Test
    public void aClubStoryLinkOpensTheStory() throws Exception {
        // A clubStory link opens the video screen on story 5101 directly, without going through
        // the club page.
        Activity story = openAs("0911000002", "moyin://clubStory?clubID=501&storyID=5101");
        assertEquals(com.belraren.mobile.ui.video.VideoActivity.class, story.getClass());
        awaitText(story.getWindow().getDecorView(), "Learning the #dancechallenge");
    }

    /**
     * Set by applyToSingersCornerAndOpenTheApplication and read by the approve and reject tests
     * after it returns.
     */
    private Activity applications;

    /** Leo applies on the page of Singers Corner; Ava opens the applications (moyin://clubApplication): Leo's row's button. */
    private View applyToSingersCornerAndOpenTheApplication(int button) throws Exception {
        Activity page = openClub("0911000002", "502");
        // Singers Corner reviews applications, so joining creates an application record rather
        // than a membership.
        join(page);
        await(() -> !backend.store.where("applications", a -> "1002".equals(a.getString("user_id"))).isEmpty());
        // The application waits for the owner: the join page says so.
        awaitText(page.getWindow().getDecorView(), page.getString(R.string.join_club_sent));
        // 0911000003 signs Ava in; the list opened by link must be a CommonManagementActivity.
        applications = openAs("0911000003", "moyin://clubApplication?clubID=502");
        assertEquals(CommonManagementActivity.class, applications.getClass());
        View name = awaitText(applications.getWindow().getDecorView(), "Leo");
        // Leo's row is the row that holds his name, and the given button id is looked up inside
        // it.
        View row = rowOf(name);
        return row.findViewById(button);
    }

    @Test
    public void aMemberQuitsTheClubFromTheSettingsMenu() throws Exception {
        Activity page = openClub("0911000002", "501");
        chooseInMenu(page, R.string.quit_club);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        await(() -> backend.store.get("members", "501:1002") == null);
    }

    @Test
    public void theOwnerPostsAnAnnouncementFromTheSettingsMenu() throws Exception {
        Activity page = openClub("0911000001", "501");
        chooseInMenu(page, R.string.club_post_club_announcement);
        // Built from the recorded intent, because Robolectric only records started activities.
        Intent next = started(page, ClubAnnounceActivity.class);
        Activity announce = Robolectric.buildActivity(ClubAnnounceActivity.class, next).setup().get();
        ((EditText) announce.findViewById(R.id.ed_announcement)).setText("Practice on Friday");
        tap(announce.findViewById(R.id.tv_publish));
        // announcements matches on the whole record's text, so the new text may sit in any field.
        await(() -> !announcements("Practice on Friday").isEmpty());
    }

    @Test
    public void theAuthorEditsHisAnnouncementFromItsActionSheetOnTheClubWall() throws Exception {
        // The club page's own wall offers only on-top; edit is in the action sheet of the club tab's story wall.
        Activity main = openAs("0911000001", "moyin://clubMain?tab=storyWall");
        View story = awaitText(main.getWindow().getDecorView(), "Practice on Saturday at 3pm!");
        // The more button of the announcement's row on the club tab's story wall opens the sheet
        // that holds the edit entry.
        tap(rowOf(story).findViewById(R.id.img_feed_more));
        tap(awaitText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.edit_club_announcement)));
        Activity announce = Robolectric.buildActivity(ClubAnnounceActivity.class, started(main, ClubAnnounceActivity.class)).setup().get();
        ((EditText) announce.findViewById(R.id.ed_announcement)).setText("Practice on Sunday");
        tap(announce.findViewById(R.id.tv_publish));
        // The edit must rewrite the text of story 5104, the same announcement whose on_top flag
        // another test changes.
        await(() -> "Practice on Sunday".equals(backend.store.get("stories", "5104").getString("text")));
    }

    @Test
    public void anAdminWhoCancelsQuittingThenResignsStaysAMember() throws Exception {
        // Mia is an admin of Singers Corner.
        Activity page = openClub("0911000001", "502");
        chooseInMenu(page, R.string.quit_club);
        // Cancel on the quit dialog keeps the membership, and the resign entry is then chosen from
        // a freshly opened menu.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        chooseInMenu(page, R.string.setting_option_resign_club_manager);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // Waits until the record is gone or has member_role 3, then requires that it exists, so
        // only role 3 passes.
        await(() -> backend.store.get("members", "502:1001") == null || backend.store.get("members", "502:1001").getIntValue("member_role") == 3);
        assertNotNull(backend.store.get("members", "502:1001"));
    }

    /** Mia, an admin of Singers Corner (502), opens the invite screen from the club page's settings menu. */
    private Activity openInviteScreenAsMia() throws Exception {
        Activity page = openClub("0911000001", "502");
        chooseInMenu(page, R.string.club_invite_friend);
        return Robolectric.buildActivity(ClubInviteUserActivity.class, started(page, ClubInviteUserActivity.class)).setup().get();
    }

    @Test
    public void anAdminInvitesAFriendFromTheSettingsMenu() throws Exception {
        // Mia is an admin of Singers Corner; Leo, her friend (they follow each other), is not a member.
        Activity invite = openInviteScreenAsMia();
        // Tapping invite on Leo's row must lead to exactly one club message addressed to 1002.
        tap(rowOf(awaitText(invite.getWindow().getDecorView(), "Leo")).findViewById(R.id.invite));
        await(() -> backend.store.where("messages", m -> "1002".equals(m.getString("to")) && "club".equals(m.getString("type"))).size() == 1);
    }

    /** Mia follows StreamHub Team, who does not follow her back: he is listed under Following, not under Fans. */
    @Test
    public void theInviteScreenListsWhomTheAdminFollowsUnderFollowing() throws Exception {
        Activity invite = openInviteScreenAsMia();
        awaitText(invite.getWindow().getDecorView(), "StreamHub Team");
        String shown = screenText(invite.getWindow().getDecorView());
        // Takes the text before StreamHub Team; the header nearest above his name must be
        // Following, so Following's last index must be past Fans'. For example, "Fans … Following
        // … StreamHub Team" passes, and a missing header counts as -1.
        String above = shown.substring(0, shown.indexOf("StreamHub Team"));
        assertTrue(shown, above.lastIndexOf(invite.getString(R.string.txt_follow)) > above.lastIndexOf(invite.getString(R.string.fans)));
    }

    @Test
    public void theOwnerMakesAMemberAdminThenRemovesAndBlacklistsHim() throws Exception {
        Activity page = openClub("0911000001", "501");
        Activity members = openManagementScreen(page, R.string.club_manage_member);
        View leo = rowOf(awaitText(members.getWindow().getDecorView(), "Leo"));
        tap(leo.findViewById(R.id.change_admin_button));
        // Making Leo admin must set his member_role to 2.
        await(() -> backend.store.get("members", "501:1002").getIntValue("member_role") == 2);

        // Leo's row is looked up again rather than reusing leo, since a RecyclerView may rebind
        // its row views after the data changes.
        tap(rowOf(awaitText(members.getWindow().getDecorView(), "Leo")).findViewById(R.id.remove_member_button));
        Dialog remove = ShadowDialog.getLatestDialog();
        // add_to_black_list is ticked before confirm, and afterwards both the removal and the
        // blacklist link are required.
        tap(remove.findViewById(R.id.add_to_black_list));
        tap(remove.findViewById(R.id.confirm));
        await(() -> backend.store.get("members", "501:1002") == null);
        assertTrue(backend.store.has("club_blacklist", "501", "1002"));
        // The blacklist tells the day he was put on it, and by whom.
        Activity blacklist = openManagementScreen(page, R.string.club_manage_black_list);
        // blacklisted_at is stored in seconds; multiplying by 1000 gives milliseconds, so
        // 1700000000 becomes 1700000000000, and the result must lie within 60 000 ms of now.
        long at = ((Number) backend.store.value("blacklisted_at:501:1002")).longValue() * 1000;
        assertTrue(Math.abs(System.currentTimeMillis() - at) < 60_000);
        // The memo resource is filled with that time, formatted, and the name Mia, and the screen
        // must show exactly that text.
        awaitText(blacklist.getWindow().getDecorView(), blacklist.getString(R.string.club_member_black_list_memo,
                app.log.DateUtils.formatDateTime(at), "Mia"));
    }

    @Test
    public void theOwnerLiftsABanInTheBlacklist() throws Exception {
        // The ban on Ava is put straight into the store, without the UI, so that only lifting it
        // goes through the screen.
        backend.store.link("club_blacklist", "501", "1003");
        Activity blacklist = openManagementScreen(openClub("0911000001", "501"), R.string.club_manage_black_list);
        tap(rowOf(awaitText(blacklist.getWindow().getDecorView(), "Ava")).findViewById(R.id.remove_button));
        await(() -> !backend.store.has("club_blacklist", "501", "1003"));
    }

    /** Mia, owner of Dance Crew, opens a management screen from the settings menu of its page. */
    private Activity openManagementScreen(Activity page, int entry) throws Exception {
        chooseInMenu(page, entry);
        // Every management entry starts CommonManagementActivity, which is built from the recorded
        // intent.
        Intent next = started(page, CommonManagementActivity.class);
        assertEquals(CommonManagementActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CommonManagementActivity.class, next).setup().get();
    }

    private List<JSONObject> announcements(String text) {
        // Selects stories of club 501 whose whole JSON text contains the given text.
        return backend.store.where("stories", s -> "501".equals(s.getString("club_id")) && s.toJSONString().contains(text));
    }

    /** The join button of the club's board (or of the toolbar, once the board is scrolled away), then the join page's. */
    private void join(Activity page) throws Exception {
        awaitText(page.getWindow().getDecorView(), page.getString(R.string.join_club));
        // Uses the board's join button while it is shown, and the toolbar's otherwise.
        View join = visible(page.findViewById(R.id.btn_club_board_join)) != null ? page.findViewById(R.id.btn_club_board_join)
                : page.findViewById(R.id.btn_club_toolbar_join);
        tap(join);
        // The join page's button is its last row: scrolled to, as the user does.
        RecyclerView info = await(() -> (RecyclerView) visible(page.findViewById(R.id.club_info_recycler_view)));
        // Scrolls to the last item so that its row, which holds the join button, gets laid out,
        // since a RecyclerView creates only the rows in view.
        info.scrollToPosition(info.getAdapter().getItemCount() - 1);
        tap(await(() -> visible(page.findViewById(R.id.join_club_button))));
    }

    /** Opens the settings menu of the page and taps the entry with this title. */
    private void chooseInMenu(Activity page, int title) throws Exception {
        // The settings button is awaited before the tap, since the page may show it only after its
        // club data loads.
        await(() -> visible(page.findViewById(R.id.btn_club_setting)));
        tap(page.findViewById(R.id.btn_club_setting));
        Dialog menu = ShadowDialog.getLatestDialog();
        // Entries are searched in the menu's own list and matched by the string of the given
        // resource id.
        RecyclerView list = menu.findViewById(R.id.rv_menu);
        View entry = await(() -> findText(list, page.getString(title)));
        tap(rowOf(entry));
    }

    /**
     * Returns null for a missing or hidden view, so it fits await lambdas that treat null as not
     * ready yet.
     */
    private static View visible(View view) {
        return view != null && view.isShown() ? view : null;
    }

    /**
     * True when any view in the activity's window shows this text.
     */
    private static boolean shown(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

}
