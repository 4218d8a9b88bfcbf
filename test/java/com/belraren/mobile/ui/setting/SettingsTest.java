package com.belraren.mobile.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.env.EnvUriManager;
import com.belraren.library.env.EnvUriSetting;
import com.belraren.mobile.model.personal.PushSettingInfo;
import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.net.ServerUrls;
import app.notification.NotificationProviders;
import backend.Backend;

/**
 * The settings screen (its pages and sign-out), its notification switches (saved to the server), the environment setting
 * and the about page.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class SettingsTest {

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    @Test
    public void settingsScreenOpensItsPagesAndSignsOut() throws Exception {
        ShellTestSupport.signIn("0911000003");
        android.app.Activity profile = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        app.util.NavigationUtils.navigateToSettings(profile);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.setting_notification).performClick();
        assertEquals(NotificationSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.setting_logout).performClick();
        settle(activity::isFinishing);
        assertFalse(com.belraren.mobile.ui.login.UserSession.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationSwitchIsSavedToTheServer() throws Exception {
        Backend backend = ShellTestSupport.backend();
        LoginData login = ShellTestSupport.signIn("0911000001");

        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        settle(() -> likeToggle(activity) == R.drawable.icon_open);
        assertTrue(NotificationProviders.getPushSettingManager().isPushEnabled(PushSettingInfo.PUSH_LIKE));

        activity.findViewById(R.id.toggle_like_push).performClick();
        settle(() -> {
            JSONObject setting = backend.store.get("users", login.user.user_id).getJSONObject("push_setting");
            return setting != null && setting.getIntValue("like_push") == 0 && likeToggle(activity) == R.drawable.icon_close;
        });

        JSONObject saved = backend.store.get("users", login.user.user_id).getJSONObject("push_setting");
        assertEquals(0, saved.getIntValue("like_push"));
        assertFalse(NotificationProviders.getPushSettingManager().isPushEnabled(PushSettingInfo.PUSH_LIKE));
        assertEquals(R.drawable.icon_close, likeToggle(activity));
    }

    @Test
    public void environmentSettingSwitchesTheServer() {
        // The environment screen is for debuggable builds: the choice is kept only in debug mode.
        app.config.StorageConfig.getInstance().setDebugMode(true);
        EnvSettingActivity activity = Robolectric.buildActivity(EnvSettingActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rb_uri_setting_test)).setChecked(true);
        assertEquals(EnvUriSetting.TEST, EnvUriManager.getInstance().getUriSetting());
        String testUrl = ServerUrls.apiBaseUrl;
        ((RadioButton) activity.findViewById(R.id.rb_uri_setting_dev)).setChecked(true);
        assertEquals(EnvUriSetting.DEV, EnvUriManager.getInstance().getUriSetting());
        assertFalse(testUrl.equals(ServerUrls.apiBaseUrl));
        app.config.StorageConfig.getInstance().setDebugMode(false);
    }

    @Test
    public void aboutPageClosesOnBack() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ((com.belraren.mobile.widgets.titlebar.SimpleTitleBar) activity.findViewById(R.id.about_title)).getLeftView().performClick();
        assertTrue(activity.isFinishing());
    }

    private static int likeToggle(NotificationSettingActivity activity) {
        return shadowOf(((android.widget.ImageView) activity.findViewById(R.id.toggle_like_push)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on io threads), at most 10 s. */
    static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) break;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
