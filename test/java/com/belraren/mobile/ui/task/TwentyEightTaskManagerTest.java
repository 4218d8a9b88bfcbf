package com.belraren.mobile.ui.task;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.video.HomeVideoFeedTest;
import com.belraren.mobile.ui.video.VideoPlayerFragment;
import com.belraren.mobile.ui.wall.WallTestSupport;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * The 28-day plan: the task tab loads the plan from the server into the manager, which then runs
 * the video page's countdown and tells its listeners the time left; from the task link, five minutes
 * of watching finish today's day, which the task page then claims (seed: Ava 1003, whose own video 2006 leads the
 * home list, then Leo's 2005 of 100 s).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class TwentyEightTaskManagerTest {

    @After
    public void closeTheScreens() {
        ProgramRunner.closeAll();
    }

    @Test
    public void planFromServerStartsTheCountdown() throws Exception {
        WallTestSupport.startBackend();
        WallTestSupport.login("0911000002");
        TwentyEightTaskManager manager = TwentyEightTaskManager.getInstance();
        manager.reset();
        List<TwentyEightTaskInfo> plans = new ArrayList<>();
        TaskView view = (TaskView) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TaskView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showTwentyEightTask")) {
                        manager.setTaskInfo((TwentyEightTaskInfo) args[0]);
                        plans.add((TwentyEightTaskInfo) args[0]);
                    }
                    return null;
                });
        TaskPresenter presenter = new TaskPresenter(view);

        presenter.loadProgress();
        WallTestSupport.waitFor(() -> !plans.isEmpty());
        assertTrue(manager.isTaskOngoing());
        assertEquals(28, manager.getTaskInfo().twentyEightList.size());

        List<String> ticks = new ArrayList<>();
        TwentyEightTaskManager.TaskListener listener = new TwentyEightTaskManager.TaskListener() {
            public void onTaskFinished() { ticks.add("finished"); }
            public void onTimerText(String time) { ticks.add(time); }
        };
        manager.addListener(listener);
        manager.start();
        manager.refresh();
        assertEquals("05:00:00", ticks.get(0));
        assertFalse(ticks.contains("finished"));

        manager.removeListener(listener);
        manager.pause();
        manager.reset();
        assertFalse(manager.isTaskOngoing());
        presenter.destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aDayIsFinishedByWatchingAndClaimed() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1003");
        ShellTestSupport.signIn("0911000003");
        Activity main = HomeVideoFeedTest.start("moyin://task", MainActivity.class);
        ProgramRunner.back(); // from the task page back to the feed, which plays when shown
        VideoPlayerFragment player = HomeVideoFeedTest.find(((FragmentActivity) main).getSupportFragmentManager(), VideoPlayerFragment.class);
        HomeVideoFeedTest.settle(main);
        HomeVideoFeedTest.swipeUp(main, player.getView().findViewById(R.id.view_pager));
        HomeVideoFeedTest.settle(main);
        // the player plays on, a second at a time, while the watch timer samples it
        for (int second = 0; second < 400 && backend.store.rights("twentyeight_done", "1003").isEmpty(); second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, backend.store.rights("twentyeight_done", "1003").size());
        // the task page shows the day done: its cell claims the day's award
        Activity task = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://task");
        RecyclerView days = task.findViewById(R.id.dialog_28_days_recycler_view);
        ScreenSupport.tap(ScreenSupport.await(() -> days.getChildAt(0)));
        ScreenSupport.await(() -> backend.store.has("twentyeight_claimed", "1003", 1));
        // the page takes the answer: today's award opens the invite dialog
        ScreenSupport.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.belraren.mobile.ui.task.dialog.MoneyArrivedInviteFriendDialog);
    }
}
