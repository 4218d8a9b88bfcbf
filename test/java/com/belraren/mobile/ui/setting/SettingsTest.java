/*
 * Walks the settings screens the way a signed-in user reaches them: openSettings signs Mia in,
 * starts Home through ProgramRunner, opens the Me tab and presses its settings button, and keeps
 * that Home in the main field for later checks. The notification test compares the server's copy
 * of each switch, read from the test backend's store, with the drawable each toggle shows. The
 * sign-out test follows the restart intent into a new Home and a second sign-in, while the
 * environment test builds its screen directly. Teardown closes every started screen and signs out,
 * so each test begins as a guest.
 */
package com.belraren.mobile.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belraren.mobile.testing.ScreenSupport.await;
import static com.belraren.mobile.testing.ScreenSupport.awaitStarted;
import static com.belraren.mobile.testing.ScreenSupport.awaitText;
import static com.belraren.mobile.testing.ScreenSupport.click;
import static com.belraren.mobile.testing.ScreenSupport.tap;
import static com.belraren.mobile.testing.ScreenSupport.findText;
import static com.belraren.mobile.testing.ScreenSupport.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.env.EnvUriManager;
import com.belraren.library.env.EnvUriSetting;
import com.belraren.mobile.model.personal.PushSettingInfo;
import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.net.ServerUrls;
import app.notification.NotificationProviders;
import backend.Backend;

/**
 * The settings screen from the Me tab: its notification switches (saved to the server), sign-out, the about page;
 * and the environment setting.
 */
@RunWith(ProgramRunner.Host.class)
@org.robolectric.annotation.Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class SettingsTest {

    @After
    public void tearDown() {
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    /**
     * Set by openSettings; the sign-out test later checks that this first Home was destroyed by
     * the restart.
     */
    private MainActivity main;

    /** Mia (1001) signed in, from the launcher: the Me tab, its settings button, the settings screen. */
    private Activity openSettings() throws Exception {
        ShellTestSupport.interestsChosen("1001");
        ShellTestSupport.signIn("0911000001");
        main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        tap(main.findViewById(R.id.mine_layout));
        // The Me tab's fragment, tagged "main_tab_2", and its view exist only after the tap is
        // handled, so the lookup returns null and await retries until both exist.
        View settings = await(() -> {
            Fragment mine = main.getSupportFragmentManager().findFragmentByTag("main_tab_2");
            return mine == null || mine.getView() == null ? null : mine.getView().findViewById(R.id.settings);
        });
        // Pressed as the Me tab's button is: the layout still has it in the title row the page hides.
        click(settings);
        // started gives the intent the click fired, and ProgramRunner.start runs the settings
        // screen from it.
        return ProgramRunner.start(RuntimeEnvironment.getApplication(), started(main, SettingActivity.class));
    }

    @Test
    public void notificationSwitchesAreSavedToTheServer() throws Exception {
        Backend backend = ShellTestSupport.backend();
        Activity settings = openSettings();
        tap(settings.findViewById(R.id.setting_notification));
        Activity page = ProgramRunner.start(RuntimeEnvironment.getApplication(), started(settings, NotificationSettingActivity.class));
        // The page first shows the like switch on, taken from the values it loaded.
        await(() -> toggle(page, R.id.toggle_like_push) == R.drawable.icon_open);

        // Like goes off, comment goes off, then like comes back on; each step waits for both the
        // server value and the icon, so a change seen only on screen or only on the server would
        // stall the wait.
        tap(page.findViewById(R.id.toggle_like_push));
        await(() -> pushSetting(backend, "like_push") == 0 && toggle(page, R.id.toggle_like_push) == R.drawable.icon_close);
        tap(page.findViewById(R.id.toggle_comment_push));
        await(() -> pushSetting(backend, "comment_push") == 0);
        tap(page.findViewById(R.id.toggle_like_push));
        await(() -> pushSetting(backend, "like_push") == 1 && toggle(page, R.id.toggle_like_push) == R.drawable.icon_open);

        // After the third tap, comment must still be 0, so turning like back on did not touch
        // another switch.
        assertEquals(0, pushSetting(backend, "comment_push"));
        assertEquals(R.drawable.icon_close, toggle(page, R.id.toggle_comment_push));
        // The local push manager must agree with the server: comment off, like on.
        assertFalse(NotificationProviders.getPushSettingManager().isPushEnabled(PushSettingInfo.PUSH_COMMENT));
        assertTrue(NotificationProviders.getPushSettingManager().isPushEnabled(PushSettingInfo.PUSH_LIKE));

        // the master switch shows its state, and turns pushes off
        assertEquals(R.drawable.icon_open, toggle(page, R.id.toggle_enable_push));
        tap(page.findViewById(R.id.toggle_enable_push));
        await(() -> pushSetting(backend, "enable_push") == 0 && toggle(page, R.id.toggle_enable_push) == R.drawable.icon_close);
        assertFalse(NotificationProviders.getPushSettingManager().isPushEnabled(PushSettingInfo.PUSH));
    }

    @Test
    public void signOutRestartsFromTheSplashOnceAndTheNextUserSeesHisOwnMeTab() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1002");
        Activity settings = openSettings();
        tap(settings.findViewById(R.id.setting_logout));
        // Sign-out finishes the settings screen before anything else is checked.
        await(settings::isFinishing);
        assertFalse(com.belraren.mobile.ui.login.UserSession.getInstance().isLoggedIn());
        // Idling the main looper for five seconds lets delayed tasks queued during sign-out run
        // before the started activities are read.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // The splash, once, and after it no sign-in screen (a late "token invalid" answer starts none).
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(com.belraren.mobile.ui.main.SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The old screens end and the app starts anew; Leo signs in from the Me tab and sees his own page there.
        MainActivity next = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), restart);
        // The restart's task-clearing start ends the old screens, so the first Home is destroyed
        // once the new one runs.
        assertTrue(main.isDestroyed());
        tap(next.findViewById(R.id.mine_layout));
        Activity login = ProgramRunner.start(RuntimeEnvironment.getApplication(), awaitStarted(next, com.belraren.mobile.ui.login.LoginActivity.class));
        ((android.widget.EditText) login.findViewById(R.id.phone_input)).setText("0911000002");
        tap(login.findViewById(R.id.btn_next));
        Activity verify = ProgramRunner.start(RuntimeEnvironment.getApplication(), awaitStarted(login, com.belraren.mobile.ui.login.LoginSmsVerifyActivity.class));
        ((android.widget.EditText) verify.findViewById(R.id.input_sms_code)).setText(backend.smsCode("886911000002"));
        tap(verify.findViewById(R.id.login_finish));
        // Sign-in is complete once the login screen is destroyed.
        await(login::isDestroyed);
        // The Me tab is tapped again after sign-in so it shows the new user's page, where Leo must
        // appear and Mia must not.
        tap(next.findViewById(R.id.mine_layout));
        awaitText(next.findViewById(R.id.container), "Leo");
        assertNull(findText(next.findViewById(R.id.container), "Mia"));
    }

    @Test
    public void environmentSettingSwitchesTheServer() {
        // The environment screen is for debuggable builds: the choice is kept only in debug mode.
        app.config.StorageConfig.getInstance().setDebugMode(true);
        EnvSettingActivity activity = Robolectric.buildActivity(EnvSettingActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_uri_setting_test)).setChecked(true);
        assertEquals(EnvUriSetting.TEST, EnvUriManager.getInstance().getUriSetting());
        // Choosing a radio button switches EnvUriManager at once, and ServerUrls.apiBaseUrl
        // follows it, so the URL read under TEST must differ from the one under DEV.
        String testUrl = ServerUrls.apiBaseUrl;
        ((RadioButton) activity.findViewById(R.id.rb_uri_setting_dev)).setChecked(true);
        assertEquals(EnvUriSetting.DEV, EnvUriManager.getInstance().getUriSetting());
        assertFalse(testUrl.equals(ServerUrls.apiBaseUrl));
        // Debug mode is switched back off because StorageConfig is shared with later tests.
        app.config.StorageConfig.getInstance().setDebugMode(false);
    }

    @Test
    public void aboutPageShowsTheAppAndClosesOnBack() throws Exception {
        Activity settings = openSettings();
        tap(settings.findViewById(R.id.setting_about));
        Activity about = ProgramRunner.start(RuntimeEnvironment.getApplication(), started(settings, AboutActivity.class));
        View name = findText(about.getWindow().getDecorView(), about.getString(R.string.app_name));
        // A height above zero shows that the view holding the app name was laid out.
        assertTrue(name.getHeight() > 0);
        // The app's version, as the web pages read it through the bridge.
        assertTrue(app.util.CommonUtils.buildDeviceInfoJson().contains("\"app_version\":\"1.6.7.15\""));
        // The title bar's left view is the back control; tapping it must finish the about page.
        tap(((com.belraren.mobile.widgets.titlebar.SimpleTitleBar) about.findViewById(R.id.about_title)).getLeftView());
        assertTrue(about.isFinishing());
    }

    /**
     * Reads user 1001's push_setting object from the backend store, or returns -1 if it is absent;
     * fastjson's getIntValue reads a missing kind as 0, the same as off.
     */
    private static int pushSetting(Backend backend, String kind) {
        JSONObject setting = backend.store.get("users", "1001").getJSONObject("push_setting");
        return setting == null ? -1 : setting.getIntValue(kind);
    }

    /**
     * Returns the resource id the toggle's drawable was created from, taken from the Robolectric
     * shadow, so it can be compared with R.drawable.icon_open or icon_close.
     */
    private static int toggle(Activity page, int id) {
        return shadowOf(((android.widget.ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
