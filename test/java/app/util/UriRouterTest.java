package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.SchemeActivity;
import com.belraren.mobile.ui.chat.ChatMessageActivity;
import com.belraren.mobile.ui.chat.MessageCenterActivity;
import com.belraren.mobile.ui.club.CommonManagementActivity;
import com.belraren.mobile.ui.club.main.ClubMainPageActivity;
import com.belraren.mobile.ui.login.LoginActivity;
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

/**
 * A moyin:// link for each host in UriRouter opens its screen, with guests sent to login where the
 * code says so; the main-screen hosts carry the tab and sub-tab extras.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class UriRouterTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    private Intent open(String link) {
        UriRouter.open(activity, link);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, String link) {
        Intent next = open(link);
        assertNotNull(link, next);
        assertEquals(link, screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachHostOpensItsScreenForASignedInUser() throws Exception {
        ShellTestSupport.signIn("0911000001");
        assertOpens(MessageCenterActivity.class, "moyin://messagebox");
        assertOpens(ChatMessageActivity.class, "moyin://message?id=1002&name=Amy&avatar=a.png&followed=1");
        assertOpens(ClubMainPageActivity.class, "moyin://clubHome?clubID=5");
        assertOpens(ClubMainPageActivity.class, "moyin://clubStory?clubID=5&storyID=6");
        assertOpens(CommonManagementActivity.class, "moyin://clubApplication?clubID=5");
        assertOpens(PhoneBindingActivity.class, "moyin://bindmobile");
        assertOpens(VideoActivity.class, "moyin://videoclip?videoclipID=9001");
        assertOpens(VideoActivity.class, "moyin://videolist?videoIDs=9001,9002&index=1");
        assertOpens(TaskActivity.class, "moyin://task");
        assertOpens(PersonalActivity.class, "moyin://user?userID=1002");
        assertOpens(TopicActivity.class, "moyin://topiccollection?topicID=42");
        assertOpens(TagCollectionActivity.class, "moyin://tagcollection?tagID=3");
        assertOpens(FaceuActivity.class, "moyin://faceucollection?faceuID=8");
        assertOpens(MusicActivity.class, "moyin://songcollection?songID=7");
        assertOpens(PlaceDetailActivity.class, "moyin://placecollection?placeID=p1");
        assertOpens(WebViewActivity.class, "moyin://h5?url=https%3A%2F%2Fexample.com%2Fpage");
        assertOpens(RecordActivity.class, "moyin://record?faceuID=8");
        assertOpens(RecommendFollowActivity.class, "moyin://import_contacts");
        assertOpens(WebViewActivity.class, "https://example.com/page");
    }

    @Test
    public void mainScreenHostsCarryTabAndSubTab() {
        Intent home = open("moyin://home?tab=follow");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("switch_tab_index", -1));
        assertEquals(1, home.getIntExtra("switch_sub_tab_index", -1));
        Intent club = open("moyin://clubMain?tab=hot");
        assertEquals(1, club.getIntExtra("switch_tab_index", -1));
        Intent explore = open("moyin://explore");
        assertEquals(4, explore.getIntExtra("switch_tab_index", -1));
    }

    @Test
    public void guestsAreSentToLoginWhereTheCodeSaysSo() {
        ShellTestSupport.signOut();
        for (String link : new String[]{"moyin://messagebox", "moyin://message?id=1002", "moyin://clubHome?clubID=5",
                "moyin://clubStory?clubID=5&storyID=6", "moyin://clubApplication?clubID=5",
                "moyin://record?faceuID=8", "moyin://import_contacts"}) {
            assertOpens(LoginActivity.class, link);
        }
        assertOpens(TaskActivity.class, "moyin://task");
        assertOpens(TopicActivity.class, "moyin://topiccollection?topicID=42");
    }

    @Test
    public void schemeActivityHandsKnownLinksToTheMainScreen() {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("moyin://topiccollection?topicID=42"));
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        Intent next = shadowOf(scheme).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("moyin://topiccollection?topicID=42", next.getStringExtra("jump_link"));

        view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("moyin://nowhere"));
        scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        assertNull(shadowOf(scheme).getNextStartedActivity());
    }
}
