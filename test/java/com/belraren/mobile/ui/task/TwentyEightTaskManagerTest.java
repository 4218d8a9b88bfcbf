package com.belraren.mobile.ui.task;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.ui.wall.WallTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The 28-day plan: the task tab loads the plan from the server into the manager, which then runs
 * the video page's countdown and tells its listeners the time left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class TwentyEightTaskManagerTest {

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
}
