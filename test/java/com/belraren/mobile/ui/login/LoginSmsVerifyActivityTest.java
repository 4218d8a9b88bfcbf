package com.belraren.mobile.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.belraren.shortvideo.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import app.config.StorageConfig;
import app.net.ServerUrls;
import backend.Backend;

/**
 * Sign-in with phone and SMS code against the backend replacement: Finish stays off until six
 * characters are typed; a wrong code is refused and nobody is signed in; the code the backend
 * sent signs the user in and the screen answers RESULT_OK.
 */
@RunWith(com.belraren.mobile.ProgramRunner.Host.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class LoginSmsVerifyActivityTest {

    private static final String MOBILE = "0911000077";
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aWrongCodeIsRefusedAndTheSentCodeSignsIn() throws Exception {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ServerUrls.setApiUrl(backend.baseUrl());
        UserSession.getInstance().setLoginData(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginSmsVerifyActivity.class)
                .putExtra("extra_login_phone", MOBILE);
        LoginSmsVerifyActivity activity = Robolectric.buildActivity(LoginSmsVerifyActivity.class, intent).setup().get();
        EditText code = activity.findViewById(R.id.input_sms_code);
        assertFalse(activity.findViewById(R.id.login_finish).isEnabled());
        code.setText("12345");
        assertFalse(activity.findViewById(R.id.login_finish).isEnabled());

        activity.findViewById(R.id.resend_sms_code).setEnabled(true);
        activity.findViewById(R.id.resend_sms_code).performClick();
        waitFor(() -> backend.smsCode(MOBILE) != null);
        String sent = backend.smsCode(MOBILE);
        String wrong = sent.equals("000000") ? "111111" : "000000";

        code.setText(wrong);
        assertTrue(activity.findViewById(R.id.login_finish).isEnabled());
        activity.findViewById(R.id.login_finish).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());

        code.setText(sent);
        activity.findViewById(R.id.login_finish).performClick();
        waitFor(activity::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
