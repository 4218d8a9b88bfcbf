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
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.login.LoginSmsVerifyActivity;
import com.belraren.mobile.ui.login.RegisterProfileActivity;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.PersonalActivity;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.util.NavigationUtils;
import app.util.UriRouter;
import backend.Backend;

/**
 * Profile jobs against the backend replacement: registering a new user's profile (gender, then
 * interests) and signing out from it, editing nickname, sex, birthday and signature, changing the
 * avatar, and binding, replacing and unbinding a phone.
 */
@RunWith(com.belraren.mobile.ProgramRunner.Host.class)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class ProfileEditTest {
    // Screens open as their callers open them: links through the app's UriRouter (MainActivity's
    // jump-link path), other screens with the intent NavigationUtils builds.

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static long lastTap;

    /** A tap, more than half a second after the last one (AnimationHelper.isDoubleClick drops quicker taps). */
    private static void tap(android.view.View view) throws InterruptedException {
        long wait = lastTap + 510 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(view.performClick());
        lastTap = System.currentTimeMillis();
    }

    /** Builds the activity that `from` started last, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    /** A screen of the app to start others from, as their callers do (NavigationUtils needs an Activity). */
    private static Activity host() {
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
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(link, intent);
        return build((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Creates and shows the activity, then lets its fragment transactions run. */
    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static JSONObject user(Backend backend, String id) {
        return backend.store.get("users", id);
    }

    @Test
    public void aNewUserRegistersGenderAndInterestsThenSignsOutFromRegistration() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.signOut();
        String mobile = "0911000201";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginSmsVerifyActivity.class)
                .putExtra("extra_login_phone", mobile);
        LoginSmsVerifyActivity login = build(LoginSmsVerifyActivity.class, intent);
        login.findViewById(R.id.resend_sms_code).setEnabled(true);
        tap(login.findViewById(R.id.resend_sms_code));
        waitFor(() -> backend.smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.input_sms_code)).setText(backend.smsCode(mobile));
        tap(login.findViewById(R.id.login_finish));
        waitFor(login::isFinishing);
        String userId = UserSession.getInstance().getUserId();

        RegisterProfileActivity register = next(login, RegisterProfileActivity.class);
        tap(register.findViewById(R.id.ll_boy));
        tap(register.findViewById(R.id.register_finish));
        waitFor(() -> user(backend, userId).getIntValue("gender") == 1);
        waitFor(() -> register.findViewById(R.id.option_recycler_view) != null);
        RecyclerView options = register.findViewById(R.id.option_recycler_view);
        waitFor(() -> options.getAdapter() != null && options.getAdapter().getItemCount() > 0);
        options.measure(0, 0);
        options.layout(0, 0, 720, 2000);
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
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.confirm) != null) {
            tap(confirm.findViewById(R.id.confirm));
        }
        waitFor(again::isFinishing);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(com.belraren.mobile.ui.main.SplashActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static EditUserInfoActivity openEditFromOwnPage(String userId) throws Exception {
        Activity page = openLink("moyin://user?userID=" + userId);
        assertTrue(page instanceof PersonalActivity);
        tap(page.findViewById(R.id.sex));
        return next(page, EditUserInfoActivity.class);
    }

    @Test
    public void editNicknameSexBirthdayAndSignature() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000002"); // Leo, 1002
        EditUserInfoActivity edit = openEditFromOwnPage("1002");
        ((EditText) edit.findViewById(R.id.input_nick)).setText("Leo Two");
        ((EditText) edit.findViewById(R.id.input_signature)).setText("Skating at night");
        tap(edit.findViewById(R.id.sex_bg));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sex_girl));
        tap(edit.findViewById(R.id.birthday_bg));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1999, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(edit.findViewById(R.id.save));
        waitFor(edit::isFinishing);
        JSONObject leo = user(backend, "1002");
        assertEquals("Leo Two", leo.getString("nick_name"));
        assertEquals("Skating at night", leo.getString("signature"));
        assertEquals(2, leo.getIntValue("gender"));
        assertEquals("1999-01-02", leo.getString("birthday"));
    }

    @Test
    public void changeTheAvatarFromTheAlbum() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000003"); // Ava, 1003
        String before = user(backend, "1003").getString("avatar");
        EditUserInfoActivity edit = openEditFromOwnPage("1003");
        tap(edit.findViewById(R.id.avatar));
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.lst_options);
        tap(options.getChildAt(1)); // album

        Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 5, 6, 7, 8});
        }
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> !before.equals(user(backend, "1003").getString("avatar")));
        waitFor(() -> user(backend, "1003").getString("avatar").equals(UserSession.getInstance().getAvatar()));
    }

    /** Types the code the backend sent to this number into a code step and goes on. */
    private static void enterSentCode(Backend backend, PhoneBindingActivity step, String mobile) throws Exception {
        waitFor(() -> backend.smsCode(mobile) != null);
        ((EditText) step.findViewById(R.id.edt_code)).setText(backend.smsCode(mobile));
        tap(step.findViewById(R.id.btn_next));
    }

    private static PhoneBindingActivity enterPhone(PhoneBindingActivity step, String national) throws InterruptedException {
        ((EditText) step.findViewById(R.id.edt_phone)).setText(national);
        tap(step.findViewById(R.id.btn_next));
        return step;
    }

    @Test
    public void bindAPhoneFromTheBindMobileLink() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000211");
        String userId = UserSession.getInstance().getUserId();
        user(backend, userId).remove("mobile");

        Activity shown = openLink("moyin://bindmobile");
        assertTrue(shown instanceof PhoneBindingActivity);
        enterPhone((PhoneBindingActivity) shown, "0911000212");
        waitFor(() -> backend.smsCode("886911000212") != null);
        PhoneBindingActivity code = next(shown, PhoneBindingActivity.class);
        enterSentCode(backend, code, "886911000212");
        waitFor(() -> "886911000212".equals(user(backend, userId).getString("mobile")));
        PhoneBindingActivity done = next(code, PhoneBindingActivity.class);
        assertEquals("886911000212", UserSession.getInstance().getMobile());
        tap(done.findViewById(R.id.btn_next));
        waitFor(done::isFinishing);
    }

    @Test
    public void replaceAPhoneAfterVerifyingTheOldOne() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000221");
        String userId = UserSession.getInstance().getUserId();

        Activity caller = host();
        NavigationUtils.navigateToPhoneBinding(caller, 1, 0, "0911000221");
        PhoneBindingActivity verifyOld = next(caller, PhoneBindingActivity.class);
        String oldCode = backend.smsCode("0911000221");
        tap(verifyOld.findViewById(R.id.btn_resend));
        waitFor(() -> !java.util.Objects.equals(backend.smsCode("0911000221"), oldCode));
        enterSentCode(backend, verifyOld, "0911000221");
        PhoneBindingActivity newPhone = next(verifyOld, PhoneBindingActivity.class);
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

        Activity caller = host();
        NavigationUtils.navigateToPhoneBinding(caller, 2, 0, "0911000231");
        PhoneBindingActivity verify = next(caller, PhoneBindingActivity.class);
        String oldCode = backend.smsCode("0911000231");
        tap(verify.findViewById(R.id.btn_resend));
        waitFor(() -> !java.util.Objects.equals(backend.smsCode("0911000231"), oldCode));
        ((EditText) verify.findViewById(R.id.edt_code)).setText("000000".equals(backend.smsCode("0911000231")) ? "111111" : "000000");
        tap(verify.findViewById(R.id.btn_next));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0911000231", user(backend, userId).getString("mobile"));

        enterSentCode(backend, verify, "0911000231");
        waitFor(() -> user(backend, userId).getString("mobile") == null);
        PhoneBindingActivity done = next(verify, PhoneBindingActivity.class);
        assertFalse(done.isFinishing());
    }
}
