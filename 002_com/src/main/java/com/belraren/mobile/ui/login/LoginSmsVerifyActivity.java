/*
 * Completes a phone login with a code sent by SMS. onCreate reads the number from the
 * extra_login_phone intent extra and starts a 60-second countdown that keeps resend disabled. Each
 * edit of the code field stores the trimmed text in authCode and enables finish once it has six or
 * more characters. Finish sends the number and code to LoginApi.login; on success the login data
 * goes into UserSession, the activity returns RESULT_OK and closes, and a first login opens the
 * profile setup at its gender page. Resend asks LoginApi for a new code and restarts the countdown
 * once the request succeeds. Every request adds its Disposable to the inherited disposables and
 * shows the spinning loading view while pending.
 */
package com.belraren.mobile.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.library.http.exception.ApiException;
import com.belraren.library.login.LoginException;
import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.login.api.LoginApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.pref.CommonPrefs;
import app.util.AppAnalytics;
import app.util.NavigationUtils;
import app.util.StatusBarUtil;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class LoginSmsVerifyActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = LoginSmsVerifyActivity.class.getSimpleName();

    private EditText smsCodeInput;
    private TextView resendButton;
    private TextView finishButton;
    private ImageView backButton;
    private ImageView loadingView;

    /**
     * Set once from the intent extra and used by both the resend and the login requests.
     */
    private String phoneNumber;
    /**
     * Refreshed by updateFinishButton on every edit, so loginWithSms always sends the last trimmed
     * value.
     */
    private String authCode;
    /**
     * Set only after a successful login and sent back as the data extra of the result.
     */
    private boolean loginSucceeded;
    /**
     * Also read by the back button: while it is above 0, leaving needs confirmation.
     */
    private int countdownSeconds = 60;

    /**
     * Runs once a second on the main thread's handler. When the count reaches 0 it stops
     * rescheduling and enables resend, which is the only place resend gets enabled.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;

            if (countdownSeconds > 0) {
                resendButton.setText(countdownSeconds + "s");
                ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).postDelayed(this, 1000);
            } else {
                resendButton.setEnabled(true);
                resendButton.setText(getString(R.string.sms_resend));
            }
        }
    };

    /**
     * 初始化显示控件
     */
    private void initViews() {
        smsCodeInput = findViewById(R.id.input_sms_code);
        resendButton = findViewById(R.id.resend_sms_code);
        finishButton = findViewById(R.id.login_finish);
        backButton = findViewById(R.id.sms_verify_back);
        loadingView = findViewById(R.id.loading);

        finishButton.setEnabled(false);
        resendButton.setEnabled(false);

        smsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFinishButton();
            }
        });

        finishButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Resets to 60 and posts the runnable at once, so its first run shows 59s immediately and
     * later runs tick every second down to 0. Resend is clickable only after the runnable has
     * stopped at 0, so a restart never leaves two copies of it posted.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        resendButton.setEnabled(false);
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(countdownRunnable);
    }

    /**
     * 更新完成按钮可点击状态
     */
    private void updateFinishButton() {
        // Trimmed, so spaces typed around the code do not count; for example, " 12345 " stays at
        // five characters and keeps finish disabled.
        authCode = smsCodeInput.getText().toString().trim();

        if (authCode.length() >= 6) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }

    /**
     * 发送验证码
     */
    private void requestAuthCode() {
        // The loading view is hidden again in all three callbacks; the countdown restarts only
        // when the code was sent.
        showLoading(true);
        RetrofitClient.getRetrofit().create(LoginApi.class)
                .sendMobileCode(phoneNumber)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void onDisposable(Disposable dis) {
                        disposables.add(dis);
                    }

                    @Override
                    public void handleValue(Object responseBody) {
                        showLoading(false);
                        ToastUtils.showCustomShortRes(R.string.reminder_send_auth_code);
                        startCountdown();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showLoading(false);
                        LogUtils.logWtf(TAG, "getAuthCode onFailure : " + e.getMessage());
                        if (e instanceof LoginException) {
                            ToastUtils.showCustomShortMessage(e.getMessage());
                        } else {
                            ToastUtils.showCustomShortMessage(ApiException.handleException(e).message);
                        }
                    }

                    @Override
                    public void notifyError(String message) {
                        showLoading(false);
                        ToastUtils.showCustomShortRes(R.string.request_fail);
                        LogUtils.logWtf(TAG, "getAuthCode : " + message);
                    }
                });
    }

    /**
     * Sends type 4 with the phone number and the code from the input field. The finish button is
     * the only caller, and it is enabled only with six or more characters.
     */
    private void loginWithSms() {
        Map<String, Object> m = new HashMap<>();
        m.put("type", 4);
        m.put("mobile", phoneNumber);
        m.put("auth_code", authCode);

        showLoading(true);

        RetrofitClient.getRetrofit().create(LoginApi.class).login(m)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<LoginData>() {
                    @Override
                    public void onDisposable(Disposable dis) {
                        disposables.add(dis);
                    }

                    @Override
                    public void handleValue(LoginData loginData) {
                        showLoading(false);
                        // A response without a user, or with an empty user_id, counts as a failure
                        // and keeps the user on this screen.
                        if (loginData == null || loginData.user == null || StringUtils.isEmpty(loginData.user.user_id)) {
                            ToastUtils.showCustomShortRes(R.string.login_fail);
                            return;
                        }

                        // The user id is passed to the analytics helper, and isFirstLogin decides
                        // whether a registration or a login is recorded there.
                        AppAnalytics.setAppsFlyerCustomerId(loginData.user.user_id);

                        if (loginData.isFirstLogin) {
                            AppAnalytics.setAppsFlyerRegister(getHostActivity());
                        } else {
                            AppAnalytics.setAppsFlyerLogin(getHostActivity());
                        }

                        // The session is stored and resumed before the result is set, so the
                        // screen that receives RESULT_OK can already read the logged-in user.
                        UserSession.getInstance().setLoginData(loginData);
                        SessionHelper.resumeSession();
                        loginSucceeded = true;

                        Intent it = new Intent().putExtra("data", loginSucceeded);
                        setResult(Activity.RESULT_OK, it);
                        finish();

                        // For a first login, or when this UserSession check returns true, the
                        // gender flag is cleared and the profile setup opens on its gender page.
                        // The finishing activity is still used as the context that starts it.
                        if (loginData.isFirstLogin || UserSession.getInstance().isCreatedOn20190621Female()) {
                            CommonPrefs.getInstance().putBoolean(ChooseGenderFragment.GENDER_PREF_KEY, false);
                            NavigationUtils.navigateToRegisterProfile(getHostActivity(), RegisterProfileActivity.PAGE_GENDER);
                        }
                    }

                    @Override
                    public void notifyError(String message) {
                        showLoading(false);
                        ToastUtils.showCustomShortRes(R.string.login_fail);
                        LogUtils.logWtf(TAG, "loginServer : " + message);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showLoading(false);
                        // With a null error nothing is logged or shown beyond hiding the loading
                        // view.
                        if (e != null) {
                            LogUtils.logWtf(TAG, "loginServer onFailure : " + e.getMessage());
                            if (e instanceof LoginException) {
                                ToastUtils.showCustomShortMessage(e.getMessage());
                            } else {
                                ToastUtils.showCustomShortMessage(ApiException.handleException(e).message);
                            }
                        }
                    }
                });
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setTransparentStatusBar(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_verify_back:
                // While the countdown is above 0, back asks for confirmation before leaving.
                // After the countdown reaches 0 the tap leaves at once. The wait
                // button has no listener.
                if (countdownSeconds > 0) {
                    new MessageDialog(this)
                            .setMessage(R.string.sms_dialog_message)
                            .setCancelAndConfirm(R.string.back, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, R.string.wait, null)
                            .show();
                } else {
                    finish();
                }
                break;

            case R.id.resend_sms_code:
                requestAuthCode();
                break;

            case R.id.login_finish:
                loginWithSms();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_smscode_verify);

        phoneNumber = getIntent().getStringExtra("extra_login_phone");

        initViews();

        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes a pending tick so the runnable does not touch this activity's views after it is
        // destroyed.
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).removeCallbacks(countdownRunnable);
    }

    /**
     * INVISIBLE keeps the view's space in the layout, and the rotation is cleared before the view
     * is hidden.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim);
            loadingView.startAnimation(rotate);
        } else {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
        }
    }
}
