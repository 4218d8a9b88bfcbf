package com.belraren.mobile.ui.rocket.wheel.game;

import static com.belraren.mobile.testing.ScreenSupport.await;
import static com.belraren.mobile.testing.ScreenSupport.awaitDialog;
import static com.belraren.mobile.testing.ScreenSupport.awaitStarted;
import static com.belraren.mobile.testing.ScreenSupport.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import backend.Backend;

/**
 * The daily lottery wheel from the program's start: a guest signs in from the Me tab, acknowledges the rocket
 * rules, and the wheel shows with its play label apart from the wheel and the level bar; a tap on the label
 * draws today's rockets from the server, and the wheel shows how many. The guide to the wheel opens too.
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

    @Test
    public void aTapOnTheWheelsLabelDrawsTodaysRockets() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1003");
        ShellTestSupport.signOut();
        Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        tap(main.findViewById(R.id.mine_layout));
        Activity login = ProgramRunner.start(RuntimeEnvironment.getApplication(), awaitStarted(main, LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone_input)).setText("0911000003");
        tap(login.findViewById(R.id.btn_next));
        await(() -> backend.smsCode("886911000003") != null);
        Activity verify = ProgramRunner.start(RuntimeEnvironment.getApplication(), awaitStarted(login, LoginSmsVerifyActivity.class));
        ((EditText) verify.findViewById(R.id.input_sms_code)).setText(backend.smsCode("886911000003"));
        tap(verify.findViewById(R.id.login_finish));
        await(verify::isFinishing);
        // the code screen's answer reaches the sign-in screen
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        while (!LoginSmsVerifyActivity.class.getName().equals(request.getComponent().getClassName())) {
            request = shadowOf(login).getNextStartedActivityForResult().intent;
        }
        shadowOf(login).receiveResult(request, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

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
        guide.dismiss();
    }
}
