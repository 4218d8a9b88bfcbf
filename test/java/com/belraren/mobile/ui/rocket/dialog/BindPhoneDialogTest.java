/*
 * Binds a phone number against the local test backend in two ways: through the bind-phone dialog,
 * and through the three PhoneBindingActivity screens started from the bind-mobile link. Each test
 * starts the backend, logs a user in and reads the SMS code the backend issued for the number.
 * Each then checks the number stored in UserSession. A typed 0912345670 is looked up and stored as
 * 886912345670, with the leading zero replaced by 886.
 */
package com.belraren.mobile.ui.rocket.dialog;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.profile.PhoneBindingActivity;
import com.belraren.mobile.ui.wall.WallTestSupport;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * The rocket's bind-phone gate: the user asks for an SMS code for a Taiwan number, types it in and
 * the number is bound to the account; the moyin://bindmobile screens do the same in three steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class BindPhoneDialogTest {

    @Test
    public void phoneIsBoundWithTheSmsCode() throws Exception {
        WallTestSupport.startBackend();
        WallTestSupport.login("0911000099");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        BindPhoneDialog dialog = new BindPhoneDialog.BindPhoneBuilder().build();
        dialog.setDismissListener(new BindPhoneDialog.BindPhoneListener() {
            public void onDismiss() { events.add("dismiss"); }
            public void onBindSuccess() { events.add("bound"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "bind");
        // Running the pending transaction shows the dialog at once, so getView returns its
        // inflated view on the next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        View root = dialog.getView();
        assertNotNull(root);

        ((EditText) root.findViewById(R.id.bind_phone_input_number)).setText("0912345670");
        root.findViewById(R.id.bind_phone_get_sms_code).performClick();
        // The code request does not finish on the click, so this waits until the backend holds a
        // code for the full number before reading and typing it.
        WallTestSupport.waitFor(() -> Backend.get().smsCode("886912345670") != null);

        ((EditText) root.findViewById(R.id.bind_input_sms_code)).setText(Backend.get().smsCode("886912345670"));
        root.findViewById(R.id.bind_phone_bind).performClick();
        // onBindSuccess adds "bound", so waiting for it means the bind request has completed
        // before the session is checked.
        WallTestSupport.waitFor(() -> events.contains("bound"));

        assertEquals("886912345670", UserSession.getInstance().getMobile());
    }

    @Test
    public void theBindMobileLinkBindsAPhoneThroughItsThreeSteps() throws Exception {
        WallTestSupport.startBackend();
        WallTestSupport.login("0911000099");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.Activity phone = com.belraren.mobile.ProgramRunner.start(app, "moyin://bindmobile");
        // Waits for the first screen to render the +886 prefix before typing into its number
        // field.
        ScreenSupport.awaitText(phone.getWindow().getDecorView(), "+886");
        ((EditText) phone.findViewById(R.id.edt_phone)).setText("0912345671");
        ScreenSupport.tap(phone.findViewById(R.id.btn_next));
        // The launch that the number screen makes is caught by awaitStarted and brought up with
        // ProgramRunner.start as the code screen.
        android.app.Activity code = com.belraren.mobile.ProgramRunner.start(app, ScreenSupport.awaitStarted(phone, PhoneBindingActivity.class));
        ((EditText) code.findViewById(R.id.edt_code)).setText(Backend.get().smsCode("886912345671"));
        ScreenSupport.tap(code.findViewById(R.id.btn_next));
        android.app.Activity done = com.belraren.mobile.ProgramRunner.start(app, ScreenSupport.awaitStarted(code, PhoneBindingActivity.class));
        ScreenSupport.awaitText(done.getWindow().getDecorView(), "Your phone number is bound");
        ScreenSupport.tap(done.findViewById(R.id.btn_next));
        // All three screens must be finishing after the final tap before the stored number is
        // checked.
        ScreenSupport.await(() -> phone.isFinishing() && code.isFinishing() && done.isFinishing());
        assertEquals("886912345671", UserSession.getInstance().getMobile());
        // Ends the screens this test started through ProgramRunner.
        com.belraren.mobile.ProgramRunner.closeAll();
    }
}
