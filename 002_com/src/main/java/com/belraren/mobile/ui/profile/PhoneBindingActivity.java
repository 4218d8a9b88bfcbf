/*
 * Shows one step of a phone bind, replace or unbind flow per activity instance. The mode and step
 * extras pick both a step order and the fragment for the current step; when that fragment reports
 * a phone number, the next step in the order starts as a new instance, and after the last step a
 * ProfileRefreshEvent is posted on EventBus, which onPhoneBindDone answers by finishing. onCreate
 * must read extras before showing the fragment, and show the fragment before binding listeners,
 * because the callback is set on currentFragment.
 */
package com.belraren.mobile.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

import app.util.NavigationUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Step codes; which of them run, and in what order, is set by stepOrder for the mode.
     */
    public static final int STEP_VERIFY_OLD = 0;
    public static final int STEP_ENTER_CODE = 1;
    public static final int STEP_BIND_PHONE = 2;
    public static final int STEP_DONE = 3;

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_STEP = "step";
    public static final String EXTRA_PHONE = "phone";

    /**
     * A mode outside these three leaves stepOrder null, so the phone callback returns without
     * doing anything.
     */
    public static final int MODE_BIND = 0;
    public static final int MODE_REPLACE = 1;
    public static final int MODE_UNBIND = 2;

    private TextView titleView;
    private int mode;
    private int step;
    private int[] stepOrder;
    private PhoneBindingBaseFragment currentFragment;

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_binding);
        readExtras();
        bindViews();
        // show current step fragment
        showStepFragment();
        updateTitle();
        bindListeners();
    }

    private void showStepFragment() {
        switch (step) {
            // Verifying the old number and binding the new one share IdentifyingCodeFragment; a
            // step outside the four cases leaves currentFragment null, so no callback is set.
            case STEP_VERIFY_OLD:
            case STEP_BIND_PHONE:
                currentFragment = new IdentifyingCodeFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_layout, currentFragment)
                        .commitAllowingStateLoss();
                break;
            case STEP_ENTER_CODE:
                currentFragment = new PhoneEnterFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_layout, currentFragment)
                        .commitAllowingStateLoss();
                break;
            case STEP_DONE:
                currentFragment = new PhoneBindDoneFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_layout, currentFragment)
                        .commitAllowingStateLoss();
                break;
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_MODE, MODE_BIND);
        // The defaults give a bind flow starting at STEP_ENTER_CODE, the first entry of the bind
        // order.
        step = intent.getIntExtra(EXTRA_STEP, STEP_ENTER_CODE);
        if (mode == MODE_BIND) {
            stepOrder = new int[] {
                    STEP_ENTER_CODE,
                    STEP_BIND_PHONE,
                    STEP_DONE
            };
        } else if (mode == MODE_REPLACE) {
            stepOrder = new int[] {
                    STEP_VERIFY_OLD,
                    STEP_ENTER_CODE,
                    STEP_BIND_PHONE,
                    STEP_DONE
            };
        } else if (mode == MODE_UNBIND) {
            stepOrder = new int[] {
                    STEP_VERIFY_OLD,
                    STEP_DONE
            };
        }
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
    }

    private void bindListeners() {
        findViewById(R.id.back).setOnClickListener(this);
        if (currentFragment != null) {
            currentFragment.setPhoneInputCallback(phone -> {
                if (stepOrder == null) {
                    return;
                }
                // Finds the current step in the order. Example: MODE_REPLACE at STEP_ENTER_CODE is
                // index 1, so a new instance opens at STEP_BIND_PHONE with the phone; at
                // STEP_DONE, index 3 and last, the event is posted instead. A step absent from the
                // order does nothing.
                for (int i = 0; i < stepOrder.length; i++) {
                    if (stepOrder[i] == step) {
                        // open the next step, or finish the flow after the last one
                        if (i + 1 < stepOrder.length) {
                            NavigationUtils.navigateToPhoneBinding(getHostActivity(), mode, stepOrder[i + 1], phone);
                        } else {
                            EventBus.getDefault().post(new ProfileRefreshEvent());
                        }
                    }
                }
            });
        }
    }

    private void updateTitle() {
        // Any mode other than bind or replace gets the unbind title.
        titleView.setText(
                mode == MODE_BIND ? R.string.phone_binding : (
                        mode == MODE_REPLACE ? R.string.phone_replace : R.string.lang_unbind_title)
        );
    }

    /**
     * Runs on the main thread for each posted ProfileRefreshEvent while this instance is
     * registered with EventBus, so the one event can close every open step of the flow at once.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneBindDone(ProfileRefreshEvent event) {
        // close current activity
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Source-retention markers with no members; the compiler checks no values against them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BindingModeDef {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface BindingStepDef {}

    /**
     * Contract for a step fragment: taking the callback, showing and reading the phone, and
     * reporting mode and step.
     */
    interface PhoneBindingView {
        void setPhoneInputCallback(PhoneInputCallback callback);
        void showPhoneNumber(String phone);
        String getPhoneNumber();
        int getMode();
        int getStep();
    }

    /**
     * Receives the phone number that a step produced; bindListeners passes it on to the next step.
     */
    interface PhoneInputCallback {
        void onPhoneInput(String phone);
    }
}
