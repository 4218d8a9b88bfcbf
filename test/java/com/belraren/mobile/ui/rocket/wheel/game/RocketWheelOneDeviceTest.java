package com.belraren.mobile.ui.rocket.wheel.game;

import static com.belraren.mobile.testing.ScreenSupport.await;
import static com.belraren.mobile.testing.ScreenSupport.awaitDialog;
import static com.belraren.mobile.testing.ScreenSupport.tap;
import static com.belraren.mobile.ui.rocket.wheel.game.RocketWheelGameDialogTest.signInFromTheMeTab;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The lottery wheel of users who take turns on one device (a device draws once a day), from the program's start. */
@RunWith(ProgramRunner.Host.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RocketWheelOneDeviceTest {

    @After
    public void closeTheScreens() {
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    private static Dialog shownWheel() throws Exception {
        return await(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof RocketWheelGameDialog && d.isShowing()).findFirst().orElse(null));
    }

    /**
     * One device: Mia draws, and the next day gets the wheel again; then Leo, whose streak broke long ago, signs
     * in on it the same day: his wheel says the device has drawn, and a toast that his streak broke.
     */
    @Test
    public void theNextDayTheWheelIsBackAndASecondUserIsToldTheDeviceDrew() throws Exception {
        Backend backend = ShellTestSupport.backend();
        String today = java.time.LocalDate.now().toString();
        signInFromTheMeTab(backend, "1001", "0911000001");
        tap(awaitDialog("Rocket rules").findViewById(R.id.confirm));
        tap(shownWheel().findViewById(R.id.rocket_wheel_description));
        await(() -> backend.store.value("rocket_lottery:1001:" + today) != null);
        shownWheel().dismiss();
        // the next day: nothing drawn yet, by her or on the device
        backend.store.value("rocket_lottery:1001:" + today, null);
        backend.store.value("rocket_lottery_device:" + app.log.DeviceUtils.getDeviceId2() + ":" + today, null);
        signInFromTheMeTab(backend, "1001", "0911000001");
        tap(shownWheel().findViewById(R.id.rocket_wheel_description));
        await(() -> backend.store.value("rocket_lottery:1001:" + today) != null);
        shownWheel().dismiss();

        Activity main = signInFromTheMeTab(backend, "1002", "0911000002");
        tap(awaitDialog("Rocket rules").findViewById(R.id.confirm));
        Dialog wheel = shownWheel();
        await(() -> ScreenSupport.findText(wheel.getWindow().getDecorView(),
                main.getString(R.string.close_device_can_only_receive_a_rocket_per_day)) != null);
        assertEquals(main.getString(R.string.rocket_wheel_continuous_login_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
