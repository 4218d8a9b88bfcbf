package com.belraren.mobile.ui.task;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belraren.mobile.model.task.AwardInfo;
import com.belraren.mobile.ui.rocketsend.DailySignInManager;
import com.belraren.mobile.ui.wall.WallTestSupport;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The task tab (the task link, once the served config enables tasks): today's watch count, the coin wallet and the 7-day sign-in row come from the
 * server; a finished task's award is claimed and lands in the wallet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class TaskActivityTest {

    private static String text(TaskActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void taskTabShowsProgressWalletAndSignInRow() throws Exception {
        // Before the served system config is stored (a first start), tasks count as off.
        assertTrue(RestrictedTaskFragment.createFragment() instanceof RestrictedTaskFragment);
        backend.Backend backend = WallTestSupport.startBackend();
        WallTestSupport.login("0911000003");
        // the start's rocket check-in is booked apart from the page's daily sign-in
        DailySignInManager.getInstance().signIn();
        WallTestSupport.waitFor(() -> !backend.store.all("signins").isEmpty());
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        app.util.UriRouter.open(host, "moyin://task");
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class,
                org.robolectric.Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.task_fragment_container) instanceof TaskFragment);

        WallTestSupport.waitFor(() -> !text(activity, R.id.txt_sign_in_tip).isEmpty()
                && !text(activity, R.id.txt_coin).isEmpty() && !text(activity, R.id.txt_watch).isEmpty());
        assertTrue(text(activity, R.id.txt_sign_in_tip).length() > 0);
        assertEquals(WallTestSupport.get("/user/daily_view_info").getString("daily_viewed_count"),
                text(activity, R.id.txt_watch));
        // the page signs in for the day: its award shows with a real size, and a tap closes it
        android.app.Dialog award = com.belraren.mobile.testing.ScreenSupport.await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs()
                .stream().filter(d -> d instanceof AnimationDialog && d.isShowing()).findFirst().orElse(null));
        android.view.View picture = ((android.view.ViewGroup) award.findViewById(android.R.id.content)).getChildAt(0);
        com.belraren.mobile.testing.ScreenSupport.await(() -> picture.isShown() && picture.getWidth() > 100 && picture.getHeight() > 100);
        com.belraren.mobile.testing.ScreenSupport.tap(picture);
        assertTrue(!award.isShowing() && !backend.store.all("task_signins").isEmpty());
        // the Coins box shows the balance with the sign-in's award
        String gold = WallTestSupport.get("/account/summary").getString("balance_gold");
        WallTestSupport.waitFor(() -> text(activity, R.id.txt_coin).equals(gold));
    }

    @Test
    public void finishedTaskAwardIsClaimed() throws Exception {
        WallTestSupport.startBackend();
        WallTestSupport.login("0911000003");
        // The daily rocket sign-in finishes the "Daily sign-in" task (id 3).
        DailySignInManager.getInstance().signIn();
        long goldBefore = WallTestSupport.get("/account/summary").getLongValue("balance_gold");
        List<String> calls = new ArrayList<>();
        List<AwardInfo> awards = new ArrayList<>();
        TaskView view = (TaskView) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TaskView.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("showAwardResult")) awards.add((AwardInfo) args[0]);
                    return null;
                });
        TaskPresenter presenter = new TaskPresenter(view);

        presenter.claimAchievement(3, 2);
        WallTestSupport.waitFor(() -> !calls.isEmpty());

        assertEquals("showAwardResult", calls.get(0));
        assertNotNull(awards.get(0).award_log);
        // the backend books coins, and the award says coins (type 0), not cash
        assertEquals(0, awards.get(0).award_log.award_type);
        assertTrue(WallTestSupport.get("/account/summary").getLongValue("balance_gold") > goldBefore);
        presenter.destroy();
    }

    /** A signed-in user opens the task page by its link, from the program's start. */
    private static android.app.Activity openTheTaskPage() throws Exception {
        WallTestSupport.startBackend();
        com.belraren.mobile.testing.ShellTestSupport.interestsChosen("1003");
        WallTestSupport.login("0911000003");
        android.app.Activity page = com.belraren.mobile.ProgramRunner.start(org.robolectric.RuntimeEnvironment.getApplication(), "moyin://task");
        return page;
    }

    @Test
    public void theTaskLinkShowsTheTwentyEightDayBar() throws Exception {
        android.app.Activity page = openTheTaskPage();
        android.view.View bar = page.findViewById(R.id.layout_28_days_progress_bar);
        com.belraren.mobile.testing.ScreenSupport.await(() -> bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0);
        com.belraren.mobile.ProgramRunner.closeAll();
    }

    /** Mia (1001) bound her phone and signed in on the page yesterday: the seeded parts of the page show and act. */
    @Test
    public void theSeededPartsOfThePageShowAndAct() throws Exception {
        backend.Backend backend = WallTestSupport.startBackend();
        com.belraren.mobile.testing.ShellTestSupport.interestsChosen("1001");
        WallTestSupport.login("0911000001");
        backend.store.put("task_signins", new com.alibaba.fastjson.JSONObject().fluentPut("user_id", "1001")
                .fluentPut("day", java.time.LocalDate.now().minusDays(1).toString()).fluentPut("time", 0));
        long cash = backend.store.add("cash:1001", 0), chests = backend.store.add("chest:1001:" + java.time.LocalDate.now(), 0);
        TaskActivity page = (TaskActivity) com.belraren.mobile.ProgramRunner.start(org.robolectric.RuntimeEnvironment.getApplication(), "moyin://task");
        android.view.View root = page.getWindow().getDecorView();
        // today is the week's day 2, a cash day: "$5", booked as cash; the seeded cash that expires soon
        com.belraren.mobile.testing.ScreenSupport.await(() -> "$5".equals(text(page, R.id.txt_coin2))
                && page.findViewById(R.id.tag_cash).isShown() && backend.store.add("cash:1001", 0) == cash + 5);
        // the lucky-user card and the high-reward row
        com.belraren.mobile.testing.ScreenSupport.awaitText(root, "Lucky user of the week");
        com.belraren.mobile.testing.ScreenSupport.awaitText(root, "最高NT$100");
        // the countdown row ticks
        android.view.View row = com.belraren.mobile.testing.ScreenSupport.findText(root, "Share a video today");
        while (row.findViewById(R.id.item_countdown) == null) row = (android.view.View) row.getParent();
        TextView countdown = row.findViewById(R.id.item_countdown);
        String before = countdown.getText().toString();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(before.matches("\\d\\d:\\d\\d:\\d\\d") && !before.equals(countdown.getText().toString()));
        // the Newbie section's bound phone is claimed by its button, the first chest opened by a tap; the claim's answer
        // reloads the page, which draws its lists and chest row anew for each answer: the chest tapped is the one shown then
        com.belraren.mobile.testing.ScreenSupport.awaitText(root, "立即領取");
        com.belraren.mobile.testing.ScreenSupport.tapShown(() -> com.belraren.mobile.testing.ScreenSupport.findText(root, "立即領取"));
        WallTestSupport.waitFor(() -> backend.store.has("task_claimed", "1001", "1"));
        com.belraren.mobile.testing.ScreenSupport.awaitText(root, "Open");
        com.belraren.mobile.testing.ScreenSupport.tapShown(() -> (android.view.View) com.belraren.mobile.testing.ScreenSupport.findText(root, "Open").getParent());
        WallTestSupport.waitFor(() -> backend.store.add("chest:1001:" + java.time.LocalDate.now(), 0) == chests + 1);
        com.belraren.mobile.ProgramRunner.closeAll();
    }

    /** The Newbie section counts down the first week: Mia signed up two days ago (5 days left), a new user today (7). */
    @Test
    public void theNewbieDaysCountFromSignUp() throws Exception {
        WallTestSupport.startBackend();
        com.belraren.mobile.testing.ShellTestSupport.interestsChosen("1001");
        WallTestSupport.login("0911000001");
        android.app.Activity page = com.belraren.mobile.ProgramRunner.start(org.robolectric.RuntimeEnvironment.getApplication(), "moyin://task");
        com.belraren.mobile.testing.ScreenSupport.awaitText(page.getWindow().getDecorView(), "還有5天結束");
        com.belraren.mobile.ProgramRunner.closeAll();
        WallTestSupport.login("0911000077");
        assertEquals(7, WallTestSupport.get("/v2/user/achievement/list").getJSONArray("Newbie").getJSONObject(0).getIntValue("expired_in"));
    }

    @Test
    public void goAndWatchOpenTheVideos() throws Exception {
        android.app.Activity page = openTheTaskPage();
        for (String action : new String[]{"Go", "Watch"}) {
            // the start's reloads draw the task lists anew: the button tapped is the one shown at the tap
            com.belraren.mobile.testing.ScreenSupport.awaitText(page.getWindow().getDecorView(), action);
            com.belraren.mobile.testing.ScreenSupport.tapShown(() -> com.belraren.mobile.testing.ScreenSupport.findText(page.getWindow().getDecorView(), action));
            android.content.Intent home = com.belraren.mobile.testing.ScreenSupport.awaitStarted(page, com.belraren.mobile.ui.main.MainActivity.class);
            assertEquals(2, home.getIntExtra("switch_sub_tab_index", -1)); // Home's "For you"
        }
        com.belraren.mobile.ProgramRunner.closeAll();
    }
}
