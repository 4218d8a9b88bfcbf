package com.belraren.mobile.ui.rocket.wheel.signin;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;

import com.belraren.mobile.model.rocket.RocketDailySignInInfo;
import com.belraren.mobile.ui.rocketsend.RocketState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The lottery wheel shows once every gate holds: the video page has started it and is visible,
 * rockets can still be sent, the sign-in reward allows it, the start-up steps are done in order,
 * and this device has not already had its one show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class RocketWheelManagerTest {

    private final List<DailySignInReward> shown = new ArrayList<>();

    private static DailySignInReward reward(boolean lotteryUser, boolean lotteryDevice) {
        RocketDailySignInInfo info = new RocketDailySignInInfo();
        info.level = 2;
        info.lottery_user = lotteryUser;
        info.lottery_device = lotteryDevice;
        return new DailySignInReward(info);
    }

    @Before
    public void setUp() {
        RocketWheelManager.getInstance().reset();
        RocketState.getInstance().reset();
        RocketState.getInstance().setUpperBound(5);
        RocketState.getInstance().setCount(0);
    }

    @After
    public void tearDown() {
        RocketWheelManager.getInstance().setCallback(null);
        RocketWheelManager.getInstance().reset();
        RocketState.getInstance().reset();
    }

    @Test
    public void showsOnlyWhenEveryGateHolds() {
        RocketWheelManager manager = RocketWheelManager.getInstance();
        manager.fetchLottery(shown::add);
        manager.setReward(reward(false, false));
        manager.setPageVisible(true);
        // The start-up steps have not come in yet.
        assertEquals(0, shown.size());
        // Ids 2 then 3 complete one queue; 3 alone does not.
        manager.trigger(3);
        assertEquals(0, shown.size());
        manager.trigger(2);
        manager.trigger(3);
        assertEquals(1, shown.size());
        // Already showing: no second show until the page hides and comes back.
        manager.setPageVisible(true);
        assertEquals(1, shown.size());
    }

    @Test
    public void hiddenPageOrNoRocketsShowNothing() {
        RocketWheelManager manager = RocketWheelManager.getInstance();
        manager.fetchLottery(shown::add);
        manager.trigger(1);
        manager.setReward(reward(false, false));
        assertEquals(0, shown.size());
        RocketState.getInstance().setCount(5);
        manager.setPageVisible(true);
        assertEquals(0, shown.size());
        RocketState.getInstance().setCount(1);
        manager.setPageVisible(false);
        manager.setPageVisible(true);
        assertEquals(1, shown.size());
    }
}
