/*
 * Drives the profile screens end to end under Robolectric against an in-process backend, whose
 * stored user records the tests read to check each change. Helpers pace taps, drain the main
 * looper while polling, and turn the intent an activity last started into a built activity, so
 * each test walks from screen to screen as a user would. Every test takes its backend from the
 * shared test support, and ProgramRunner.closeAll runs after each one. Assertions compare the
 * backend's user record with what the session and the visible pages show.
 */
package com.belraren.mobile.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.login.LoginSmsVerifyActivity;
import com.belraren.mobile.ui.login.RegisterProfileActivity;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.personal.PersonalInfoFragment;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import app.util.NavigationUtils;
import app.util.UriRouter;
import backend.Backend;

/**
 * Profile jobs against the backend replacement: registering a new user's profile (gender, then
 * interests) and signing out from it, editing nickname, sex, birthday and signature, changing the
 * avatar (album or camera), and binding, replacing and unbinding a phone.
 */
@RunWith(com.belraren.mobile.ProgramRunner.Host.class)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class ProfileEditTest {

    /**
     * Runs after every test so that screens one test started do not carry into the next.
     */
    @org.junit.After
    public void closeScreens() {
        ProgramRunner.closeAll();
    }
    // Screens open as their callers open them: links through the app's UriRouter (MainActivity's
    // jump-link path), other screens with the intent NavigationUtils builds.

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart, so for at least about ten seconds, draining the
        // main looper each round so posted callbacks and network answers land.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition never held within the polling budget.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Wall-clock time of the previous tap, kept for the whole class because it is static; it is
     * zero before any tap, so the first tap never waits.
     */
    private static long lastTap;

    /** A tap, more than half a second after the last one (AnimationHelper.isDoubleClick drops quicker taps). */
    private static void tap(android.view.View view) throws InterruptedException {
        // Example: if the last tap was 200 ms ago, wait is 510 - 200 = 310 ms of sleep; a zero or
        // negative value means enough time has already passed.
        long wait = lastTap + 510 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        // Advances the main looper by one second and runs what falls due, so work queued by
        // earlier steps is done before the click.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // performClick returns false when the view has no click listener, so this catches taps on
        // views that do nothing.
        assertTrue(view.performClick());
        // Stamped after the click so the next tap's spacing counts from when this one really
        // happened.
        lastTap = System.currentTimeMillis();
        ProgramRunner.settle(); // a screen the tap closed ends, and hands back its result
    }

    /** Builds the activity that `from` started last, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Waits for the start instead of reading once, because a screen may start only after a
        // backend answer reaches the main looper.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so the peek above is needed to wait without
        // losing it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    /** A screen of the app to start others from, as their callers do (NavigationUtils needs an Activity). */
    private static Activity host() {
        // A bare platform Activity, taken through setup, serves only as the starting context; the
        // intents it starts are then read from its shadow.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Opens a moyin:// link through the app's router, as MainActivity does with a jump link, and
     * shows the screen it starts.
     */
    @SuppressWarnings("unchecked")
    static Activity openLink(String link) throws Exception {
        Activity host = host();
        UriRouter.open(host, link);
        // Read at once with no waiting, so the router must start the screen inside the open call;
        // otherwise the assertion fails naming the link.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(link, intent);
        // The class comes from the intent's component name because the link alone does not say
        // which screen it opens.
        return build((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Creates and shows the activity, then lets its fragment transactions run. */
    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs what those lifecycle steps posted, such as fragment commits, before callers
        // look for views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static JSONObject user(Backend backend, String id) {
        // Looks the user id up in the backend's "users" collection; callers poll this because the
        // app's requests finish asynchronously.
        return backend.store.get("users", id);
    }

    @Test
    public void aNewUserRegistersGenderAndInterestsThenSignsOutFromRegistration() throws Exception {
        Backend backend = ShellTestSupport.backend();
        // Starts signed out so the SMS login below creates the session for this mobile.
        ShellTestSupport.signOut();
        String mobile = "0911000201";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginSmsVerifyActivity.class)
                .putExtra("extra_login_phone", mobile);
        LoginSmsVerifyActivity login = build(LoginSmsVerifyActivity.class, intent);
        // Enabled by hand so the tap is accepted whatever state the resend control starts in.
        login.findViewById(R.id.resend_sms_code).setEnabled(true);
        tap(login.findViewById(R.id.resend_sms_code));
        // The backend records the code it sent for each mobile; the test reads it back in place of
        // receiving an SMS.
        waitFor(() -> backend.smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.input_sms_code)).setText(backend.smsCode(mobile));
        tap(login.findViewById(R.id.login_finish));
        waitFor(login::isFinishing);
        // Read after the login screen finishes, when the session holds the new user's id.
        String userId = UserSession.getInstance().getUserId();

        RegisterProfileActivity register = next(login, RegisterProfileActivity.class);
        tap(register.findViewById(R.id.ll_boy));
        tap(register.findViewById(R.id.register_finish));
        // Picking the boy option and finishing stores gender 1 on the backend.
        waitFor(() -> user(backend, userId).getIntValue("gender") == 1);
        // The interests list exists only after the gender step, so the view itself is awaited
        // before it is read.
        waitFor(() -> register.findViewById(R.id.option_recycler_view) != null);
        RecyclerView options = register.findViewById(R.id.option_recycler_view);
        waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() > 0);
        // Measuring and laying out by hand gives the recycler a size; without it no child rows are
        // bound to tap.
        options.measure(0, 0);
        options.layout(0, 0, 720, 2000);
        // Taps options in order until the finish control is enabled, so only as many interests are
        // picked as the screen requires; the loop also stops when the laid-out rows run out.
        for (int i = 0; i < options.getChildCount() && !register.findViewById(R.id.finish_view).isEnabled(); i++) {
            tap(options.getChildAt(i).findViewById(R.id.image));
        }
        tap(register.findViewById(R.id.finish_view));
        waitFor(() -> user(backend, userId).getJSONArray("interest_ids") != null);
        waitFor(register::isFinishing);

        // the gender page's sign-out ends the session and goes back to the start
        RegisterProfileActivity again = build(RegisterProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterProfileActivity.class)
                        .putExtra("extras_page_index", RegisterProfileActivity.PAGE_GENDER));
        tap(again.findViewById(R.id.register_log_out));
        // The sign-out may or may not ask for confirmation, so the latest dialog is tapped only
        // when it is showing and holds a confirm button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.confirm) != null) {
            tap(confirm.findViewById(R.id.confirm));
        }
        waitFor(again::isFinishing);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(com.belraren.mobile.ui.main.SplashActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The signed-in user's own page, on the Me tab of the main screen the launcher opens. */
    private static PersonalInfoFragment meTab() throws Exception {
        // The empty link starts the main screen with no jump target.
        MainActivity main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        tap(main.findViewById(R.id.mine_layout));
        // The Me tab's fragment is found by its tag; the cast fails if that tab holds another
        // fragment.
        PersonalInfoFragment page = (PersonalInfoFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_2");
        // Seeing the nickname shows the page has loaded the signed-in user's data.
        ScreenSupport.awaitText(page.getView(), UserSession.getInstance().getNickName());
        return page;
    }

    /** The own page's region (shown on one's own page even when unknown) opens the profile edit. */
    private static EditUserInfoActivity openEdit(PersonalInfoFragment page) throws Exception {
        tap(page.getView().findViewById(R.id.region));
        // The tap only records the start; ProgramRunner.start then builds the edit screen from the
        // intent the page's activity started.
        return (EditUserInfoActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                ScreenSupport.started(page.getActivity(), EditUserInfoActivity.class));
    }

    @Test
    public void editNicknameSignSexBirthdayAndRegionFromTheMeTab() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1002");
        ShellTestSupport.signIn("0911000002"); // Leo, 1002
        PersonalInfoFragment page = meTab();
        EditUserInfoActivity edit = openEdit(page);
        ((EditText) edit.findViewById(R.id.input_nick)).setText("Leo Two");
        ((EditText) edit.findViewById(R.id.input_signature)).setText("Skating at night");
        tap(edit.findViewById(R.id.sex_bg));
        // The sex dialog is the latest one shown once the sex row is tapped.
        android.view.View girl = ShadowDialog.getLatestDialog().findViewById(R.id.sex_girl);
        ShadowLooper.idleMainLooper();
        // A laid-out height above zero shows the dialog's option was really rendered before it is
        // tapped.
        assertTrue(girl.getHeight() > 0);
        tap(girl);
        tap(edit.findViewById(R.id.birthday_bg));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so (1999, 0, 2) is 2 January 1999, stored as
        // "1999-01-02" below.
        picker.updateDate(1999, 0, 2);
        // The positive button applies the date; idling then lets the edit page update its
        // constellation text.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the birthday's constellation, which the own page shows
        String constellation = ((android.widget.TextView) edit.findViewById(R.id.constellation)).getText().toString();

        // the region picker answers its pick to the edit page
        tap(edit.findViewById(R.id.txt_address));
        // The intent the edit page started for the region picker, which ProgramRunner.start then
        // builds so its result goes back to the edit page.
        Intent request = ScreenSupport.started(edit, RegionSelectActivity.class);
        RegionSelectActivity regions = (RegionSelectActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), request);
        RecyclerView list = regions.findViewById(R.id.lst_addresses);
        // More than one row is needed because the row at index 1 is the one picked.
        waitFor(() -> list.getChildCount() > 1);
        tap(list.getChildAt(1).findViewById(R.id.bg_region));
        tap(regions.findViewById(R.id.btn_done));
        // Entries of the countries array are "code|name"; index 1 matches the row tapped.
        String region = regions.getResources().getStringArray(R.array.countries)[1];

        tap(edit.findViewById(R.id.save));
        waitFor(edit::isFinishing);
        assertEquals("1999-01-02", user(backend, "1002").getString("birthday"));
        ScreenSupport.awaitText(page.getView(), constellation);
        ScreenSupport.awaitText(page.getView(), "Leo Two");
        ScreenSupport.awaitText(page.getView(), "Skating at night");
        // the app sends the region's code; the server keeps and answers its name, which the page shows
        assertEquals(region.split("\\|")[1], user(backend, "1002").getString("region"));
        ScreenSupport.awaitText(page.getView(), region.split("\\|")[1]);
        assertEquals(android.view.View.VISIBLE, page.getView().findViewById(R.id.sex).getVisibility());
        // The girl option stores gender 2.
        assertEquals(2, user(backend, "1002").getIntValue("gender"));
    }

    /** Signs the user in, opens their profile edit and taps the avatar: its options (camera, album) show. */
    private static EditUserInfoActivity avatarOptions(String userId, String mobile) throws Exception {
        ShellTestSupport.interestsChosen(userId);
        ShellTestSupport.signIn(mobile);
        EditUserInfoActivity edit = openEdit(meTab());
        // Tapping the avatar opens the options dialog that callers then read through ShadowDialog.
        tap(edit.findViewById(R.id.avatar));
        return edit;
    }

    @Test
    public void changeTheAvatarFromTheAlbum() throws Exception {
        Backend backend = ShellTestSupport.backend();
        avatarOptions("1003", "0911000003"); // Ava
        String before = user(backend, "1003").getString("avatar");
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.lst_options);
        // Row 1 of the options is the album.
        tap(options.getChildAt(1)); // album: the gallery, then the cropper answer (DeviceImageApps)
        // The avatar changes only after the gallery pick and crop answers reach the app and the
        // upload is saved.
        waitFor(() -> !before.equals(user(backend, "1003").getString("avatar")));
        // The session must then carry the same avatar the backend stored.
        waitFor(() -> user(backend, "1003").getString("avatar").equals(UserSession.getInstance().getAvatar()));
    }

    @Test
    public void changeTheAvatarWithTheCamera() throws Exception {
        Backend backend = ShellTestSupport.backend();
        EditUserInfoActivity edit = avatarOptions("1002", "0911000002"); // Leo
        String before = user(backend, "1002").getString("avatar");
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.lst_options);
        // Row 0 of the options is the camera.
        tap(options.getChildAt(0)); // the camera
        // Read without waiting, so the camera intent must be started within the tap.
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Android 7 and later refuse to hand a file:// address to another app
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 60, 60));
        // Writing a JPEG to the output address takes the camera app's part, so the app finds a
        // real image there.
        try (OutputStream out = edit.getContentResolver().openOutputStream(photo)) { // the camera app saves it
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering RESULT_OK with no data intent triggers the crop request read next.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(edit).getNextStartedActivity(); // answered by DeviceImageApps
        // The crop input and output must both be content addresses, like the camera's output.
        assertEquals("content", crop.getData().getScheme());
        assertEquals("content", crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());
        waitFor(() -> !before.equals(user(backend, "1002").getString("avatar")));
    }

    /** Types the code the backend sent to this number into a code step and goes on. */
    private static void enterSentCode(Backend backend, PhoneBindingActivity step, String mobile) throws Exception {
        waitFor(() -> backend.smsCode(mobile) != null);
        ((EditText) step.findViewById(R.id.edt_code)).setText(backend.smsCode(mobile));
        tap(step.findViewById(R.id.btn_next));
    }

    private static PhoneBindingActivity enterPhone(PhoneBindingActivity step, String national) throws InterruptedException {
        // The number field must start empty, so a step already holding a number is not reused.
        assertEquals("", ((EditText) step.findViewById(R.id.edt_phone)).getText().toString());
        ((EditText) step.findViewById(R.id.edt_phone)).setText(national);
        tap(step.findViewById(R.id.btn_next));
        return step;
    }

    @Test
    public void bindAPhoneFromTheBindMobileLink() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000211");
        String userId = UserSession.getInstance().getUserId();
        // Removing the stored mobile leaves the user with no bound phone before the bind link
        // opens.
        user(backend, userId).remove("mobile");

        Activity shown = openLink("moyin://bindmobile");
        assertTrue(shown instanceof PhoneBindingActivity);
        enterPhone((PhoneBindingActivity) shown, "0911000212");
        // Typed as 0911000212, the number is stored and keyed as 886911000212, as this and the
        // assertions below expect.
        waitFor(() -> backend.smsCode("886911000212") != null);
        PhoneBindingActivity code = next(shown, PhoneBindingActivity.class);
        enterSentCode(backend, code, "886911000212");
        waitFor(() -> "886911000212".equals(user(backend, userId).getString("mobile")));
        // The step after the code, reached once the backend holds the new mobile.
        PhoneBindingActivity done = next(code, PhoneBindingActivity.class);
        assertEquals("886911000212", UserSession.getInstance().getMobile());
        // Its button closes the flow.
        tap(done.findViewById(R.id.btn_next));
        waitFor(done::isFinishing);
    }

    @Test
    public void replaceAPhoneAfterVerifyingTheOldOne() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000221");
        String userId = UserSession.getInstance().getUserId();
        String mobile = UserSession.getInstance().getMobile();

        Activity caller = host();
        // Opens the binding flow with the arguments this test uses for a replace; its first step
        // verifies the current mobile.
        NavigationUtils.navigateToPhoneBinding(caller, 1, 0, mobile);
        PhoneBindingActivity verifyOld = next(caller, PhoneBindingActivity.class);
        // The earlier code, possibly null, is kept so the wait below can tell when resend has
        // produced a new one.
        String oldCode = backend.smsCode(mobile);
        tap(verifyOld.findViewById(R.id.btn_resend));
        // Objects.equals copes with either code being null.
        waitFor(() -> !java.util.Objects.equals(backend.smsCode(mobile), oldCode));
        enterSentCode(backend, verifyOld, mobile);
        PhoneBindingActivity newPhone = next(verifyOld, PhoneBindingActivity.class);
        // Second step: the new number, then its own code step.
        enterPhone(newPhone, "0911000222");
        PhoneBindingActivity code = next(newPhone, PhoneBindingActivity.class);
        enterSentCode(backend, code, "886911000222");
        waitFor(() -> "886911000222".equals(user(backend, userId).getString("mobile")));
        next(code, PhoneBindingActivity.class);
        assertEquals("886911000222", UserSession.getInstance().getMobile());
    }

    @Test
    public void unbindAPhoneWithItsCode() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000231");
        String userId = UserSession.getInstance().getUserId();
        String mobile = UserSession.getInstance().getMobile();

        Activity caller = host();
        // The unbind case opens the flow with 2 where the replace test passes 1.
        NavigationUtils.navigateToPhoneBinding(caller, 2, 0, mobile);
        PhoneBindingActivity verify = next(caller, PhoneBindingActivity.class);
        String oldCode = backend.smsCode(mobile);
        tap(verify.findViewById(R.id.btn_resend));
        waitFor(() -> !java.util.Objects.equals(backend.smsCode(mobile), oldCode));
        ((EditText) verify.findViewById(R.id.edt_code)).setText("000000".equals(backend.smsCode(mobile)) ? "111111" : "000000");
        tap(verify.findViewById(R.id.btn_next));
        // A fixed pause and idle give the wrong code time to reach the backend, which must still
        // hold the mobile afterwards.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mobile, user(backend, userId).getString("mobile"));

        // Now the sent code, after which the stored mobile is removed.
        enterSentCode(backend, verify, mobile);
        waitFor(() -> user(backend, userId).getString("mobile") == null);
        PhoneBindingActivity done = next(verify, PhoneBindingActivity.class);
        // Unlike the bind flow's last step, this one stays open without a further tap.
        assertFalse(done.isFinishing());
    }
}
