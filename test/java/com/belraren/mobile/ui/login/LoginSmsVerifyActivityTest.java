package com.belraren.mobile.ui.login;

import static com.belraren.mobile.testing.ScreenSupport.await;
import static com.belraren.mobile.testing.ScreenSupport.awaitStarted;
import static com.belraren.mobile.testing.ScreenSupport.awaitDialog;
import static com.belraren.mobile.testing.ScreenSupport.awaitText;
import static com.belraren.mobile.testing.ScreenSupport.click;
import static com.belraren.mobile.testing.ScreenSupport.started;
import static com.belraren.mobile.testing.ScreenSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.rocket.wheel.game.RocketWheelGameDialog;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.message.UnreadManager;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * Sign-in from the program's start: a guest's tap on the Me tab opens the sign-in screen; the phone
 * typed there gets its SMS code; a wrong code is refused, the sent one signs in. A new user then goes
 * through the gender and interest pages, sees their own page on the Me tab, and is not asked again on
 * the next launch; a seed user goes straight to their page. A country picked from the dial-code list gets the
 * code at its number.
 */
@RunWith(ProgramRunner.Host.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class LoginSmsVerifyActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = ShellTestSupport.backend();
        ShellTestSupport.signOut();
    }

    @After
    public void tearDown() throws Exception {
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
        Backend.stop(); // what a test posted (a chat) ends with it
    }

    private static Activity open(Activity from, Class<? extends Activity> type) {
        return ProgramRunner.start(RuntimeEnvironment.getApplication(), started(from, type));
    }

    /** From the main screen as a guest: the Me tab, the phone, the code screen (once the code is sent). */
    private LoginSmsVerifyActivity enterPhone(MainActivity main, LoginActivity[] login, String phone) throws Exception {
        click(main.findViewById(R.id.mine_layout));
        login[0] = (LoginActivity) open(main, LoginActivity.class);
        ((EditText) login[0].findViewById(R.id.phone_input)).setText(phone);
        click(login[0].findViewById(R.id.btn_next));
        String mobile = "886" + phone.substring(1);
        await(() -> backend.smsCode(mobile) != null);
        LoginSmsVerifyActivity verify = (LoginSmsVerifyActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                awaitStarted(login[0], LoginSmsVerifyActivity.class));
        assertEquals("", ((EditText) verify.findViewById(R.id.input_sms_code)).getText().toString());
        return verify;
    }

    /** The code screen's answer reaches the sign-in screen (ProgramRunner hands it over), which closes on a sign-in. */
    private static void returnTo(LoginActivity login, LoginSmsVerifyActivity verify) {
        assertTrue(login.isFinishing());
    }

    @Test
    public void aNewUserSignsInFromTheMeTabAfterAWrongCodeAndPassesTheFirstPages() throws Exception {
        MainActivity main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        LoginActivity[] login = new LoginActivity[1];
        LoginSmsVerifyActivity verify = enterPhone(main, login, "0911000301");
        EditText code = verify.findViewById(R.id.input_sms_code);
        String sent = backend.smsCode("886911000301");

        code.setText(sent.equals("000000") ? "111111" : "000000");
        click(verify.findViewById(R.id.login_finish));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(verify.isFinishing());

        code.setText(sent);
        click(verify.findViewById(R.id.login_finish));
        await(verify::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
        String userId = UserSession.getInstance().getUserId();

        // the first pages: gender, then at least two interests
        RegisterProfileActivity register = (RegisterProfileActivity) open(verify, RegisterProfileActivity.class);
        assertTrue(register.findViewById(R.id.ll_boy).getHeight() > 0);
        click(register.findViewById(R.id.ll_girl));
        click(register.findViewById(R.id.register_finish));
        RecyclerView options = await(() -> register.findViewById(R.id.option_recycler_view));
        await(() -> options.getChildCount() >= 2);
        click(options.getChildAt(0).findViewById(R.id.image));
        click(options.getChildAt(1).findViewById(R.id.image));
        click(register.findViewById(R.id.finish_view));
        await(register::isFinishing);
        assertEquals(2, backend.store.get("users", userId).getIntValue("gender"));
        returnTo(login[0], verify);

        // the Me tab is now the user's own page
        click(main.findViewById(R.id.mine_layout));
        awaitText(main.findViewById(R.id.container), "user" + userId);

        // the next launch asks for nothing again
        ProgramRunner.closeAll();
        Activity shown = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        assertEquals(MainActivity.class, shown.getClass());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(shown).getNextStartedActivity());
    }

    /** Once the resend countdown has run out, the code screen's back button leaves it. */
    @Test
    public void afterTheCountdownTheBackButtonLeavesTheCodeScreen() throws Exception {
        MainActivity main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        LoginSmsVerifyActivity verify = enterPhone(main, new LoginActivity[1], "0911000309");
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(verify.getString(R.string.sms_resend), ((TextView) verify.findViewById(R.id.resend_sms_code)).getText().toString());
        tap(verify.findViewById(R.id.sms_verify_back));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void aCountryPickedFromTheDialCodeListSendsTheCodeToItsNumber() throws Exception {
        MainActivity main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        click(main.findViewById(R.id.mine_layout));
        LoginActivity login = (LoginActivity) open(main, LoginActivity.class);
        tap(login.findViewById(R.id.country_code));
        android.app.Dialog areas = awaitDialog("HK+852");
        tap(awaitText(areas.getWindow().getDecorView(), "HK+852"));
        assertFalse(areas.isShowing());
        awaitText(login.getWindow().getDecorView(), "+852");
        ((EditText) login.findViewById(R.id.phone_input)).setText("91234567");
        tap(login.findViewById(R.id.btn_next));
        await(() -> backend.smsCode("85291234567") != null);
    }

    @Test
    public void aSeedUserSignsInFromTheScreen() throws Exception {
        org.robolectric.util.ReflectionHelpers.setStaticField(app.util.AppSettings.class, "adsActive", false); // no popup ad shown yet today
        MainActivity main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        LoginActivity[] login = new LoginActivity[1];
        LoginSmsVerifyActivity verify = enterPhone(main, login, "0911000001");
        ((EditText) verify.findViewById(R.id.input_sms_code)).setText(backend.smsCode("886911000001"));
        click(verify.findViewById(R.id.login_finish));
        await(verify::isFinishing);
        assertEquals("1001", UserSession.getInstance().getUserId());
        returnTo(login[0], verify);
        // a sign-in that is not the first shows the rocket agreement, acknowledged by its button
        android.app.Dialog agreement = awaitDialog("Rocket rules");
        click(agreement.findViewById(R.id.confirm));
        await(() -> backend.store.has("agreements", "1001", "1") && !agreement.isShowing());
        // then today's lottery wheel, whose draw reaches the backend
        android.app.Dialog wheel = await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof RocketWheelGameDialog && d.isShowing()).findFirst().orElse(null));
        tap(wheel.findViewById(R.id.rocket_wheel_description));
        await(() -> backend.store.value("rocket_lottery:1001:" + java.time.LocalDate.now()) != null);
        // and Home's popup ad (seed: type 11, she has no new-user award), closed by its Close
        android.app.Dialog ad = await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof com.belraren.mobile.widgets.ads.PopupAdsDialog && d.isShowing()).findFirst().orElse(null));
        tap(com.belraren.mobile.testing.ScreenSupport.findText(ad.getWindow().getDecorView(), "Close"));
        await(() -> !ad.isShowing());
        click(main.findViewById(R.id.mine_layout));
        awaitText(main.findViewById(R.id.container), "Mia");
    }

    @Test
    public void homesNumberCountsTheUnreadChatsRightAfterASignIn() throws Exception {
        ShellTestSupport.interestsChosen("1002");
        ShellTestSupport.unreadChats("1001", "1002", "one", "two"); // Mia's two chats to Leo
        MainActivity main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        LoginSmsVerifyActivity verify = enterPhone(main, new LoginActivity[1], "0911000002");
        ((EditText) verify.findViewById(R.id.input_sms_code)).setText(backend.smsCode("886911000002"));
        click(verify.findViewById(R.id.login_finish));
        await(verify::isFinishing);
        // Home's message box: the notices and her two chats
        TextView home = main.findViewById(R.id.tv_message_box_number_notice);
        long notices = await(() -> UnreadManager.getInstance().getTotalCount() > 0 ? UnreadManager.getInstance().getTotalCount() : null);
        await(() -> home.isShown() && home.getText().toString().equals(String.valueOf(notices + 2)));
    }
}
