package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.SchemeActivity;
import com.belraren.mobile.ui.chat.ChatMessageActivity;
import com.belraren.mobile.ui.chat.MessageCenterActivity;
import com.belraren.mobile.ui.club.CommonManagementActivity;
import com.belraren.mobile.ui.club.main.ClubMainPageActivity;
import com.belraren.mobile.ui.login.LoginActivity;
import com.belraren.mobile.ui.login.api.InterestApi;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.personal.PersonalActivity;
import com.belraren.mobile.ui.place.PlaceDetailActivity;
import com.belraren.mobile.ui.profile.PhoneBindingActivity;
import com.belraren.mobile.ui.recommend.RecommendFollowActivity;
import com.belraren.mobile.ui.record.RecordActivity;
import com.belraren.mobile.ui.tag.TagCollectionActivity;
import com.belraren.mobile.ui.task.TaskActivity;
import com.belraren.mobile.ui.topic.MusicActivity;
import com.belraren.mobile.ui.topic.TopicActivity;
import com.belraren.mobile.ui.topic.faceu.FaceuActivity;
import com.belraren.mobile.ui.video.VideoActivity;
import com.belraren.mobile.ui.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.RetrofitClient;

/**
 * A moyin:// link for each host in UriRouter opens its screen, with guests sent to login where the
 * code says so; the main-screen hosts carry the tab and sub-tab extras.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class UriRouterTest {

    /**
     * A plain host activity built fresh for each test; its shadow records the Intents UriRouter
     * starts from it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume before any link is opened from
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    /**
     * Returns the next Intent started from the host, or null if UriRouter started nothing; each
     * call consumes one queued Intent.
     */
    private Intent open(String link) {
        UriRouter.open(activity, link);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The link is the assertion message, so a failing call names itself; only the target's class
     * name is compared.
     */
    private void assertOpens(Class<?> screen, String link) {
        Intent next = open(link);
        assertNotNull(link, next);
        assertEquals(link, screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void webLinksOpenTheWebView() {
        assertOpens(WebViewActivity.class, "https://example.com/page");
    }

    /**
     * Each link, from a cold start, really starts its screen: opened as a phone opens it
     * (SchemeActivity, then the main screen that routes its jump link) for the hosts SchemeActivity
     * takes, and as the app's own code hands one on (push, ads: the main screen's jump link) for the
     * hosts SchemeActivity leaves out (DeepLinkParser.toFlag gives them no flag). share shows its
     * sheet on the main screen.
     */
    @Test
    public void eachLinkStartsItsScreenFromAColdStart() throws Exception {
        // Signs in first because several hosts in the table send a guest to login instead of their
        // screen.
        ShellTestSupport.signIn("0911000001");
        // A user who has not picked interests yet is asked first (RegisterProfileActivity).
        RetrofitClient.getRetrofit().create(InterestApi.class).updateInterests("902").blockingGet();
        // Rows with two entries start from the link itself; rows with a third entry go in as the
        // jump_link extra of a MainActivity Intent, as the app's own code hands them on.
        Object[][] table = {
                {"moyin://messagebox", MessageCenterActivity.class},
                {"moyin://message?id=1002&name=Leo&avatar=a.png&followed=1", ChatMessageActivity.class},
                {"moyin://clubHome?clubID=501", ClubMainPageActivity.class},
                {"moyin://clubStory?clubID=501&storyID=5101", VideoActivity.class},
                {"moyin://clubApplication?clubID=501", CommonManagementActivity.class},
                {"moyin://bindmobile", PhoneBindingActivity.class},
                {"moyin://videoclip?videoclipID=2001", VideoActivity.class},
                {"moyin://task", TaskActivity.class},
                {"moyin://user?userID=1002", PersonalActivity.class},
                {"moyin://topiccollection?topicID=301", TopicActivity.class},
                {"moyin://faceucollection?faceuID=701", FaceuActivity.class},
                {"moyin://songcollection?songID=401", MusicActivity.class},
                {"moyin://placecollection?placeID=p1", PlaceDetailActivity.class},
                {"moyin://h5?url=https%3A%2F%2Fexample.com%2Fpage", WebViewActivity.class},
                {"moyin://record?faceuID=701", RecordActivity.class},
                {"moyin://record?config=location&value=p1", RecordActivity.class},
                {"moyin://share?title=Hi&link=https%3A%2F%2Fexample.com&img=&pagetype=h5", MainActivity.class},
                {"moyin://videolist?videoIDs=2001,2002&index=1", VideoActivity.class, "in app"},
                {"moyin://tagcollection?tagID=801", TagCollectionActivity.class, "in app"},
                {"moyin://import_contacts", RecommendFollowActivity.class, "in app"},
        };
        Application app = RuntimeEnvironment.getApplication();
        // Failures are collected instead of asserted at once, so one run reports every link that
        // went wrong.
        java.util.List<String> failed = new java.util.ArrayList<>();
        for (Object[] row : table) {
            String link = (String) row[0];
            try {
                // ProgramRunner.start returns the activity finally shown, or null, and null never
                // matches the expected name, so it is recorded as a failure.
                Activity shown = row.length == 2 ? ProgramRunner.start(app, link)
                        : ProgramRunner.start(app, new Intent(app, MainActivity.class).putExtra("jump_link", link));
                String screen = shown == null ? null : shown.getClass().getName();
                if (!((Class<?>) row[1]).getName().equals(screen)) failed.add(link + " showed " + screen);
            } catch (RuntimeException e) {
                e.printStackTrace();
                failed.add(link + " threw " + e);
            }
        }
        // Comparing the list's text to [] puts every failing link into the assertion message.
        assertEquals("[]", failed.toString());
        // The share row opens a sheet over the main screen rather than a new activity, so the
        // latest dialog must still be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mainScreenHostsCarryTabAndSubTab() {
        // tab=follow gives tab index 0 and sub-tab index 1; the -1 defaults make a missing extra
        // fail.
        Intent home = open("moyin://home?tab=follow");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("switch_tab_index", -1));
        assertEquals(1, home.getIntExtra("switch_sub_tab_index", -1));
        Intent club = open("moyin://clubMain?tab=hot");
        // clubMain opens the main screen on tab 1, and explore opens it on tab 4 without any
        // query.
        assertEquals(1, club.getIntExtra("switch_tab_index", -1));
        Intent explore = open("moyin://explore");
        assertEquals(4, explore.getIntExtra("switch_tab_index", -1));
    }

    @Test
    public void guestsAreSentToLoginWhereTheCodeSaysSo() {
        // Signs out here as well, so the login redirects do not depend on what an earlier test
        // left behind.
        ShellTestSupport.signOut();
        for (String link : new String[]{"moyin://messagebox", "moyin://message?id=1002", "moyin://clubHome?clubID=5",
                "moyin://clubStory?clubID=5&storyID=6", "moyin://clubApplication?clubID=5",
                "moyin://record?faceuID=8", "moyin://import_contacts"}) {
            // Each of these hosts needs a signed-in user, so a guest gets LoginActivity instead.
            assertOpens(LoginActivity.class, link);
        }
        // task and topiccollection open their own screens even for a guest.
        assertOpens(TaskActivity.class, "moyin://task");
        assertOpens(TopicActivity.class, "moyin://topiccollection?topicID=42");
    }

    @Test
    public void schemeActivityHandsKnownLinksToTheMainScreen() {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("moyin://topiccollection?topicID=42"));
        // Running setup lets SchemeActivity handle the VIEW intent before its started Intent is
        // read.
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        Intent next = shadowOf(scheme).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The link is passed on unchanged as the jump_link extra.
        assertEquals("moyin://topiccollection?topicID=42", next.getStringExtra("jump_link"));

        view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("moyin://nowhere"));
        scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        // An unknown host gets no flag, so SchemeActivity starts nothing.
        assertNull(shadowOf(scheme).getNextStartedActivity());
    }
}
