package com.belraren.mobile.ui.rocket.wheel.game;

import static com.belraren.mobile.testing.ScreenSupport.await;
import static com.belraren.mobile.testing.ScreenSupport.awaitDialog;
import static com.belraren.mobile.testing.ScreenSupport.awaitStarted;
import static com.belraren.mobile.testing.ScreenSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.login.LoginActivity;
import com.belraren.mobile.ui.login.LoginSmsVerifyActivity;
import com.belraren.mobile.ui.rocket.wheel.guide.RocketWheelGuideDialog;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.util.AnimationHelper;
import backend.Backend;

/**
 * The daily lottery wheel from the program's start: a guest signs in from the Me tab, acknowledges the rocket
 * rules, and the wheel shows with its play label apart from the wheel and the level bar; a tap on the label
 * draws today's rockets from the server, and the wheel shows how many. The guide to the wheel opens too. Once
 * signed in, a finger on the 28-day icon on Home opens the plan's days and bar.
 */
@RunWith(ProgramRunner.Host.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
// the native graphics mode, where the app's windows are visible: the wheel sizes its views on its first frame, as on a phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RocketWheelGameDialogTest {

    @After
    public void closeTheScreens() {
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    private static Rect box(View view) {
        Rect box = new Rect();
        view.getGlobalVisibleRect(box);
        return box;
    }

    /** A seed user, a guest on Home, signs in from the Me tab with an SMS code; returns Home. */
    static Activity signInFromTheMeTab(Backend backend, String userId, String phone) throws Exception {
        ShellTestSupport.interestsChosen(userId);
        ShellTestSupport.signOut();
        Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        tap(main.findViewById(R.id.mine_layout));
        Activity login = ProgramRunner.start(RuntimeEnvironment.getApplication(), awaitStarted(main, LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone_input)).setText(phone);
        tap(login.findViewById(R.id.btn_next));
        String mobile = "886" + phone.substring(1);
        await(() -> backend.smsCode(mobile) != null);
        Activity verify = ProgramRunner.start(RuntimeEnvironment.getApplication(), awaitStarted(login, LoginSmsVerifyActivity.class));
        ((EditText) verify.findViewById(R.id.input_sms_code)).setText(backend.smsCode(mobile));
        tap(verify.findViewById(R.id.login_finish));
        await(verify::isFinishing); // its answer reaches the sign-in screen as it closes
        return main;
    }

    @Test
    public void aTapOnTheWheelsLabelDrawsTodaysRockets() throws Exception {
        Backend backend = ShellTestSupport.backend();
        Activity main = signInFromTheMeTab(backend, "1003", "0911000003");

        Dialog rules = awaitDialog("Rocket rules");
        tap(rules.findViewById(R.id.confirm));
        Dialog wheel = await(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof RocketWheelGameDialog && d.isShowing()).findFirst().orElse(null));
        View label = wheel.findViewById(R.id.rocket_wheel_description);
        View levelBar = wheel.findViewById(R.id.rocket_wheel_level_bar);
        await(() -> levelBar.getHeight() > 0);
        assertTrue(!box(label).intersect(box(levelBar)) && !box(label).intersect(box(wheel.findViewById(R.id.rocket_wheel))));
        String drawn = "rocket_lottery:1003:" + java.time.LocalDate.now();
        assertTrue(backend.store.value(drawn) == null);
        tap(label);
        await(() -> backend.store.value(drawn) != null);
        await(() -> ScreenSupport.findText(wheel.getWindow().getDecorView(),
                "You got " + backend.store.value(drawn) + " rockets") != null);

        RocketWheelGuideDialog guide = new RocketWheelGuideDialog(main, 1, 1);
        guide.show();
        assertTrue(guide.isShowing());

        // A tap on another view of the wheel or the guide (back): the view drops a double tap, then hands the tap
        // to its dialog; when the clock ticks in between, the dialog still starts its listener.
        int[] started = new int[2];
        ((RocketWheelGameDialog) wheel).setClickListener(() -> started[0]++);
        guide.setClickListener(() -> started[1]++);
        Thread.sleep(600);
        AnimationHelper.isDoubleClick();
        Thread.sleep(2);
        ((RocketWheelGameDialog) wheel).onOtherClick();
        Thread.sleep(600);
        AnimationHelper.isDoubleClick();
        Thread.sleep(2);
        guide.onOtherClick();
        assertEquals("1 1", started[0] + " " + started[1]);
        guide.dismiss();
    }

    @Test
    public void onceSignedInTheTwentyEightDayIconOpensTheDays() throws Exception {
        Backend backend = ShellTestSupport.backend();
        Activity main = signInFromTheMeTab(backend, "1001", "0911000001");
        tap(awaitDialog("Rocket rules").findViewById(R.id.confirm));
        Dialog wheel = await(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof RocketWheelGameDialog && d.isShowing()).findFirst().orElse(null));
        wheel.dismiss(); // the wheel is another test's job
        View icon = main.findViewById(R.id.twenty_eight_task_layout);
        await(() -> !wheel.isShowing() && icon.isShown() && icon.getWidth() > 0);
        // a finger at the icon's centre, through Home's window (the tabs lie above the player)
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        float x = at[0] + icon.getWidth() / 2f, y = at[1] + icon.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Dialog days = await(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof com.belraren.mobile.ui.task.dialog.TwentyEightTaskDialog && d.isShowing()).findFirst().orElse(null));
        View list = days.findViewById(R.id.dialog_28_days_recycler_view);
        View bar = days.findViewById(R.id.layout_28_days_progress_bar);
        await(() -> list.getHeight() > 0 && bar.isShown() && bar.getHeight() > 0);
    }
}
