/*
 * Runs the whole app on ProgramRunner's host with native graphics and a paused looper, so after
 * each click the test waits with ScreenSupport.await for the view or state it needs instead of
 * reading it at once. Each screen that another starts is brought up by passing the captured Intent
 * back to ProgramRunner.start. Private recorder and editor fields are read by reflection. tearDown
 * closes every screen that was opened.
 */
package com.belraren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.crash.CrashHandler;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.login.LoginActivity;
import com.belraren.mobile.ui.login.LoginSmsVerifyActivity;
import com.belraren.mobile.ui.login.RegisterProfileActivity;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.record.RecordActivity;
import com.belraren.mobile.ui.record.RecordController2;
import com.belraren.mobile.ui.record.RecorderTest;
import com.belraren.mobile.ui.record.VideoEditorActivity;
import com.belraren.mobile.ui.record.VideoEditorFragment;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The program's run as ProgramRunner makes it (its host and its native graphics): from the launcher a new
 * user signs in through the screens (the record tab's record item, the phone, the SMS code, gender and
 * interests), then holds the recorder's record button twice and has two segments, and its next opens the
 * editor on the merged video with its size and length.
 */
@RunWith(ProgramRunner.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public class ProgramRunTest {

    @After
    public void tearDown() {
        // Closes every screen ProgramRunner started, so none carry into the next test.
        ProgramRunner.closeAll();
    }

    @Test
    public void aNewUserSignsInThroughTheScreensAndRecordsTwoSegments() throws Exception {
        backend.Backend backend = ShellTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        // An empty link starts the app without a jump link.
        Activity main = ProgramRunner.start(app, "");
        ScreenSupport.click(main.findViewById(R.id.record_layout));
        // The tour list appears only after the click, so the lookup is retried until it finds the
        // list.
        RecyclerView tour = ScreenSupport.await(() -> main.findViewById(R.id.rv_recording_tour));
        ScreenSupport.await(() -> tour.getChildCount() > 2);
        // The third item is clicked, which is why the wait above needs at least three children.
        ScreenSupport.click(tour.getChildAt(2));

        // The same click made as a guest starts LoginActivity, and its Intent is then run as a
        // screen of its own.
        Activity login = ProgramRunner.start(app, ScreenSupport.awaitStarted(main, LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone_input)).setText("0912000301");
        ScreenSupport.click(login.findViewById(R.id.btn_next));
        Intent verifyIntent = ScreenSupport.awaitStarted(login, LoginSmsVerifyActivity.class);
        Activity verify = ProgramRunner.start(app, verifyIntent);
        // The code is fetched from the backend for the phone number the Intent carries, so it
        // matches what the login screen sent on.
        String code = backend.smsCode(verifyIntent.getStringExtra("extra_login_phone"));
        ((EditText) verify.findViewById(R.id.input_sms_code)).setText(code);
        ScreenSupport.click(verify.findViewById(R.id.login_finish));
        // The session is checked only after the verify screen starts finishing.
        ScreenSupport.await(verify::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());

        // Uses started, not awaitStarted, because the registration Intent is already queued once
        // verify has finished.
        Activity register = ProgramRunner.start(app, ScreenSupport.started(verify, RegisterProfileActivity.class));
        ScreenSupport.click(register.findViewById(R.id.ll_boy));
        ScreenSupport.click(register.findViewById(R.id.register_finish));
        RecyclerView options = ScreenSupport.await(() -> register.findViewById(R.id.option_recycler_view));
        ScreenSupport.await(() -> options.getChildCount() > 0);
        // Interests are tapped in order until finish_view is enabled, so the loop stops at the
        // first count the screen accepts or at the last option shown.
        for (int i = 0; i < options.getChildCount() && !register.findViewById(R.id.finish_view).isEnabled(); i++) {
            ScreenSupport.click(options.getChildAt(i).findViewById(R.id.image));
        }
        ScreenSupport.click(register.findViewById(R.id.finish_view));
        ScreenSupport.await(register::isFinishing);

        // The same tour item, clicked again now that the user is signed in, starts the recorder.
        ScreenSupport.click(tour.getChildAt(2));
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(app, ScreenSupport.started(main, RecordActivity.class));
        RecordController2 controller = ReflectionHelpers.getField(recorder, "controller");
        // Takes start only after the private controller reports that it is prepared.
        ScreenSupport.await(controller::isPrepared);
        RecorderTest.take(recorder);
        RecorderTest.take(recorder);
        // two taken segments, and the open one the next take goes into
        assertEquals(3, controller.getSegments().size());
        assertTrue(new File(controller.getSegments().get(0).getPath()).length() > 0);
        assertTrue(new File(controller.getSegments().get(1).getPath()).length() > 0);
        // After two takes the timer label must have moved off 0.0s.
        assertNotEquals("0.0s", ((TextView) recorder.findViewById(R.id.record_time)).getText().toString());
        // The sum of the two taken segments' durations, compared below with the merged video's
        // length.
        long recorded = controller.getSegments().get(0).getDuring() + controller.getSegments().get(1).getDuring();
        // next merges them and opens the editor on the merged video, its size and length (the two takes') read from the file
        ScreenSupport.click(recorder.findViewById(R.id.control_next));
        // Waits for the editor's Intent, because the merge runs before the editor is started.
        VideoEditorActivity editor = (VideoEditorActivity) ProgramRunner.start(app, ScreenSupport.awaitStarted(recorder, VideoEditorActivity.class));
        VideoEditorFragment fragment = (VideoEditorFragment) editor.getSupportFragmentManager().getFragments().get(0);
        // Width and duration are read only after the player has prepared the merged file.
        ScreenSupport.await(() -> ReflectionHelpers.getField(fragment, "playerPrepared"));
        assertEquals(720, (int) ReflectionHelpers.getField(fragment, "videoWidth"));
        assertTrue(recorded > 0);
        // The merged length may differ from the summed takes by at most 100.
        assertEquals(recorded, (long) ReflectionHelpers.getField(fragment, "videoDuration"), 100);
        // the app's crash handler chains to the runtime's
        assertNotNull(ReflectionHelpers.getField(CrashHandler.getInstance(), "defaultHandler"));
    }
}
