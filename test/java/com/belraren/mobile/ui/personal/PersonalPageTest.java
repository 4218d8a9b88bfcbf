package com.belraren.mobile.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.personal.WorksInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.UriRouter;
import backend.Backend;

/**
 * A user's page opened from a moyin://user link: its works and collected tabs, pinning, unpinning and
 * deleting one's own work, the fans and follow lists, and reporting another user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class PersonalPageTest {

    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000001"); // Mia, user 1001
    }

    @After
    public void close() {
        com.belraren.mobile.ProgramRunner.closeAll();
    }

    /** Signed in, the Me tab shows the own page; its Back shows the Home tab and leaves the app open. */
    @Test
    public void theMeTabsBackShowsHome() throws Exception {
        ShellTestSupport.interestsChosen("1001");
        Activity main = com.belraren.mobile.ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        com.belraren.mobile.testing.ScreenSupport.tap(main.findViewById(R.id.mine_layout));
        View me = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("main_tab_2").getView();
        com.belraren.mobile.testing.ScreenSupport.tap(me.findViewById(R.id.back));
        assertFalse(main.isFinishing());
        assertFalse(me.isShown());
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("main_tab_0").getView().isShown());
    }

    /**
     * The Me tab counts the stars his videos' rockets brought (10 a rocket), and a tap on them or on the
     * rockets opens the page that tells of each; his rejected video is marked on his works, and its menu says
     * why it can't be pinned.
     */
    @Test
    public void theMeTabShowsTheStarsTheirPagesAndTheRejectedWork() throws Exception {
        ShellTestSupport.interestsChosen("1001");
        Activity main = com.belraren.mobile.ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        com.belraren.mobile.testing.ScreenSupport.tap(main.findViewById(R.id.mine_layout));
        View me = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("main_tab_2").getView();
        com.belraren.mobile.testing.ScreenSupport.awaitText(me.findViewById(R.id.star_item), "10");
        String[] pages = {"starlight-income.html", "starlight-income-supporter.html"};
        int[] items = {R.id.star_item, R.id.rocket_item};
        for (int i = 0; i < 2; i++) {
            com.belraren.mobile.testing.ScreenSupport.tap(me.findViewById(items[i]));
            Intent page = com.belraren.mobile.testing.ScreenSupport.started(main, com.belraren.mobile.ui.webview.WebViewActivity.class);
            assertEquals(backend.baseUrl() + "/media/page/" + pages[i], page.getStringExtra("ordinal_url"));
        }
        View rejected = com.belraren.mobile.testing.ScreenSupport.rowOf(com.belraren.mobile.testing.ScreenSupport.awaitText(me, "Not passed"));
        assertTrue(rejected.performLongClick());
        com.belraren.mobile.testing.ScreenSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.topping_button));
        assertEquals(main.getString(R.string.str_video_is_rejected), ((TextView) org.robolectric.shadows.ShadowToast
                .getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The user's page from its moyin://user link, through the app's router as MainActivity opens a jump link. */
    private static PersonalInfoFragment open(String userId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UriRouter.open(host, "moyin://user?userID=" + userId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PersonalInfoFragment) ((FragmentActivity) shown).getSupportFragmentManager()
                .findFragmentByTag("personal_fragment");
    }

    private static <T extends Fragment> T tab(PersonalInfoFragment page, Class<T> type) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private List<JSONObject> worksOf(String userId) {
        return backend.store.where("videos", v -> userId.equals(v.getString("user_id")) && v.getIntValue("deleted") == 0);
    }

    /** Long-presses the first work of the works tab and returns the menu it opens. */
    private static Dialog longPressFirstWork(WorksFragment works) throws InterruptedException {
        waitFor(() -> works.recyclerView.getChildCount() > 0);
        works.recyclerView.getChildAt(0).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void aUsersPageShowsTheirWorksAndCollectedTabs() throws Exception {
        PersonalInfoFragment page = open("1001");
        assertEquals("Mia", ((TextView) page.getView().findViewById(R.id.nick_name)).getText().toString());
        // she is no fan of her own: no fan badge (nor its blank box)
        waitFor(() -> !page.getView().findViewById(R.id.img_fan).isShown());
        WorksFragment works = tab(page, WorksFragment.class);
        CollectWorksFragment collected = tab(page, CollectWorksFragment.class);
        waitFor(() -> works.worksAdapter.getWorks().size() == worksOf("1001").size());
        waitFor(() -> collected.worksAdapter.getWorks().size() == 1);
        // the works tab names its count
        assertNotNull(com.belraren.mobile.testing.ScreenSupport.findText(page.getView().findViewById(R.id.tab_layout),
                "Videos " + worksOf("1001").size()));
        assertEquals("2003", collected.worksAdapter.getWorks().get(0).recording_id);
    }

    /** Ava's label (seed: new_type at the avatar and the nick) shows at both; a tap on it shows its tip. */
    @Test
    public void aUsersLabelShowsWithItsTip() throws Exception {
        View page = open("1003").getView();
        assertTrue(page.findViewById(R.id.avatar_label).isShown() && page.findViewById(R.id.nick_label).isShown());
        page.findViewById(R.id.avatar_label).performClick();
        assertNotNull(com.belraren.mobile.testing.ScreenSupport.findText(page, "Creator of the month"));
    }

    /** Open on Ava's page suggests whom Leo (he follows Mia only) might follow: the team account, not Ava herself. */
    @Test
    public void aUsersPageDoesNotSuggestThatUser() throws Exception {
        ShellTestSupport.signIn("0911000002");
        View page = open("1003").getView();
        page.findViewById(R.id.btn_open).performClick();
        RecyclerView list = page.findViewById(R.id.recommend_follow_list);
        waitFor(() -> com.belraren.mobile.testing.ScreenSupport.findText(list, "StreamHub Team") != null);
        assertTrue(com.belraren.mobile.testing.ScreenSupport.findText(list, "Ava") == null);
    }

    /** Leo's ad (seed: his advertising) shows on his page and a tap opens its page; Ava has none, and no box stands for it. */
    @Test
    public void aUsersAdOpensItsPageAndOneWithoutShowsNoBox() throws Exception {
        PersonalInfoFragment leo = open("1002");
        View ad = leo.getView().findViewById(R.id.img_ad_icon);
        waitFor(ad::isShown);
        com.belraren.mobile.testing.ScreenSupport.tap(ad);
        assertEquals(backend.baseUrl() + "/media/page/leoshop.html", com.belraren.mobile.testing.ScreenSupport.started(
                leo.getActivity(), com.belraren.mobile.ui.webview.WebViewActivity.class).getStringExtra("ordinal_url"));
        View ava = open("1003").getView();
        waitFor(() -> "Ava".contentEquals(((TextView) ava.findViewById(R.id.nick_name)).getText()));
        assertFalse(ava.findViewById(R.id.img_ad_icon).isShown());
    }

    /** Leo's links (seed: fb_url, ig_url, yt_url, lang_id) show on his page; a tap opens the link's page. */
    @Test
    public void aUsersSocialLinksShowAndOpen() throws Exception {
        PersonalInfoFragment leo = open("1002");
        View page = leo.getView();
        for (String site : new String[] {"Facebook", "Instagram", "YouTube", "Lang leo.lang"}) {
            waitFor(() -> com.belraren.mobile.testing.ScreenSupport.findText(page, site).isShown());
        }
        assertEquals("Lang ID: leo.lang", ((TextView) page.findViewById(R.id.lang_id)).getText().toString());
        com.belraren.mobile.testing.ScreenSupport.findText(page, "YouTube").performClick();
        Intent link = shadowOf(leo.getActivity()).getNextStartedActivity();
        assertEquals(backend.baseUrl() + "/media/page/leo-youtube.html", link.getStringExtra("ordinal_url"));
    }

    @Test
    public void pinAndUnpinAWorkFromItsMenu() throws Exception {
        WorksFragment works = tab(open("1001"), WorksFragment.class);
        longPressFirstWork(works).findViewById(R.id.topping_button).performClick();
        waitFor(() -> worksOf("1001").stream().anyMatch(v -> v.getBooleanValue("is_topping")));
        waitFor(() -> works.worksAdapter.isToppingAt(0));

        Dialog menu = longPressFirstWork(works);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cancel_topping),
                ((TextView) menu.findViewById(R.id.topping_button)).getText().toString());
        menu.findViewById(R.id.topping_button).performClick();
        waitFor(() -> worksOf("1001").stream().noneMatch(v -> v.getBooleanValue("is_topping")));
        waitFor(() -> !works.worksAdapter.isToppingAt(0));
    }

    @Test
    public void deleteAWorkAfterConfirming() throws Exception {
        WorksFragment works = tab(open("1001"), WorksFragment.class);
        int before = worksOf("1001").size();
        waitFor(() -> works.worksAdapter.getWorks().size() == before);
        Dialog menu = longPressFirstWork(works);
        // the menu's items say what they do
        assertEquals("Use a prop", ((TextView) menu.findViewById(R.id.use_tool_button)).getText().toString());
        assertEquals("Delete", ((TextView) menu.findViewById(R.id.delete_video_button)).getText().toString());
        menu.findViewById(R.id.delete_video_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> worksOf("1001").size() == before - 1);
        waitFor(() -> works.worksAdapter.getWorks().size() == before - 1);
    }

    @Test
    public void fansAndFollowListsOpenFromThePage() throws Exception {
        PersonalInfoFragment page = open("1001");
        page.getView().findViewById(R.id.fans_item).performClick();
        Intent fans = shadowOf(page.getActivity()).getNextStartedActivity();
        FansListActivity fansList = Robolectric.buildActivity(FansListActivity.class, fans).setup().get();
        RecyclerView fansView = fansList.findViewById(R.id.user_list);
        // 1002 and 1003 follow Mia; the list ends with its footer
        waitFor(() -> fansView.getAdapter().getItemCount() == 3);
        fansView.measure(0, 0);
        fansView.layout(0, 0, 720, 2000);
        assertTrue(names(fansView).contains("Leo"));
        assertTrue(names(fansView).contains("Ava"));
        // a row carries its user's rocket level: Leo's (seed rocket_icon 2), not Ava's (none)
        for (int i = 0; i < fansView.getChildCount(); i++) {
            TextView name = fansView.getChildAt(i).findViewById(R.id.user_name);
            if (name != null) assertEquals(name.getText().toString(), "Leo".contentEquals(name.getText()),
                    fansView.getChildAt(i).findViewById(R.id.ic_rocket_level).isShown());
        }

        page.getView().findViewById(R.id.follow_item).performClick();
        Intent follows = shadowOf(page.getActivity()).getNextStartedActivity();
        FollowListActivity followList = Robolectric.buildActivity(FollowListActivity.class, follows).setup().get();
        RecyclerView followView = followList.findViewById(R.id.user_list);
        waitFor(() -> followView.getAdapter().getItemCount() == 3);
        followView.measure(0, 0);
        followView.layout(0, 0, 720, 2000);
        assertTrue(names(followView).contains("Leo"));
        assertTrue(names(followView).contains("StreamHub Team"));
        // a row shows its user's data and a word on its follow button, nothing else
        String shown = com.belraren.mobile.testing.ScreenSupport.screenText(fansView) + com.belraren.mobile.testing.ScreenSupport.screenText(followView);
        assertFalse(shown, shown.contains("follow time") || shown.contains("user sign"));
    }

    private static String names(ViewGroup list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.user_name);
            if (name != null) out.append(name.getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void reportAnotherUserFromTheMoreMenu() throws Exception {
        PersonalInfoFragment page = open("1002");
        View more = page.getView().findViewById(R.id.more);
        assertNotNull(more);
        more.performClick();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.lst_options);
        options.getChildAt(1).performClick();
        waitFor(() -> !backend.store.where("reports", r -> "user".equals(r.getString("target_type"))
                && "1002".equals(r.getString("target_id")) && "1001".equals(r.getString("user_id"))).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A later page of works is announced as rows inserted in front of the footer, not as changed rows. */
    @Test
    public void aLaterPageOfWorksIsInsertedBeforeTheFooter() {
        WorksAdapter adapter = new WorksAdapter(RuntimeEnvironment.getApplication(), false, 0,
                new io.reactivex.disposables.CompositeDisposable());
        WorksInfo first = new WorksInfo();
        first.recordings = new java.util.ArrayList<>(List.of(new VideoInfo(), new VideoInfo()));
        adapter.setWorksInfo(first, true, 1);
        adapter.setTipText("more");
        int[] inserted = {-1, -1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        WorksInfo next = new WorksInfo();
        next.recordings = List.of(new VideoInfo(), new VideoInfo(), new VideoInfo());
        adapter.appendWorks(next, 2);
        assertEquals(2, inserted[0]);
        assertEquals(3, inserted[1]);
        assertTrue(adapter.isFooterAt(5));
    }
}
