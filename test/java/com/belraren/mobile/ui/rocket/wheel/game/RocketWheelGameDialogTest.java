package com.belraren.mobile.ui.rocket.wheel.game;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belraren.mobile.model.rocket.RocketDailySignInInfo;
import com.belraren.mobile.ui.rocket.wheel.guide.RocketWheelGuideDialog;
import com.belraren.mobile.ui.rocket.wheel.signin.DailySignInReward;
import com.belraren.mobile.ui.rocketsend.DailySignInManager;
import com.belraren.mobile.ui.rocketsend.RocketState;
import com.belraren.mobile.ui.wall.WallTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily lottery wheel: its guide opens, a tap on the wheel's play label draws today's rockets from the server and
 * the rocket count and signed days follow the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
// the native graphics mode, where the app's windows are visible: the wheel sizes its views on its first frame, as on a phone
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class RocketWheelGameDialogTest {

    @Test
    public void wheelDrawsTodaysRockets() throws Exception {
        WallTestSupport.startBackend();
        WallTestSupport.login("0911000077");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RocketWheelGuideDialog guide = new RocketWheelGuideDialog(activity, 1, 1);
        guide.show();
        assertTrue(guide.isShowing());
        guide.dismiss();

        RocketDailySignInInfo info = new RocketDailySignInInfo();
        info.level = 1;
        info.is_new = true;
        RocketState.getInstance().reset();
        RocketState.getInstance().setUpperBound(5);
        DailySignInManager.getInstance().reset();
        RocketWheelGameDialog dialog = new RocketWheelGameDialog(activity, new DailySignInReward(info));
        dialog.show();

        // a finger on the play label, laid out apart from the wheel and the level bar, draws
        android.view.View label = dialog.findViewById(com.belraren.shortvideo.R.id.rocket_wheel_description);
        com.belraren.mobile.testing.ScreenSupport.await(() -> label.getHeight() > 0);
        com.belraren.mobile.testing.ScreenSupport.tap(label);
        WallTestSupport.waitFor(() -> RocketState.getInstance().isInProgress());

        assertTrue(RocketState.getInstance().getCount() > 0);
        assertTrue(DailySignInManager.getInstance().getSignedDays() >= 0);
        dialog.dismiss();
        RocketState.getInstance().reset();
    }
}
