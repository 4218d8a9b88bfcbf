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
 * The settings screen, its notification switches (saved to the server), the environment setting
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
    public void notificationSwitchIsSavedToTheServer() throws Exception {
        Backend backend = ShellTestSupport.backend();
        LoginData login = ShellTestSupport.signIn("0911000001");

        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        settle();
        assertTrue(NotificationProviders.getPushSettingManager().isPushEnabled(PushSettingInfo.PUSH_LIKE));

        activity.findViewById(R.id.toggle_like_push).performClick();
        settle();

        JSONObject saved = backend.store.get("users", login.user.user_id).getJSONObject("push_setting");
        assertEquals(0, saved.getIntValue("like_push"));
        assertFalse(NotificationProviders.getPushSettingManager().isPushEnabled(PushSettingInfo.PUSH_LIKE));
        assertEquals(R.drawable.icon_close,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.toggle_like_push)).getDrawable()).getCreatedFromResId());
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

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
