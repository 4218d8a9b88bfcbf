package com.belraren.mobile.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.library.http.exception.ApiException;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.login.api.LoginApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.util.NavigationUtils;

import io.reactivex.disposables.Disposable;

/**
 * The sign-in screen: the user picks a dial code and types a phone number, the SMS code is sent,
 * and LoginSmsVerifyActivity checks it. A successful sign-in is posted as a
 * LoginEvent and closes this screen. A WeChat answer (LoginSource) that was cancelled or denied
 * is shown as a failure.
 */
public class LoginActivity extends BaseActivity {

    private static final int REQUEST_SMS_VERIFY = 1;

    private CountryCode country = CountryCode.TAIWAN;
    private TextView countryCodeView;
    private EditText phoneInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        countryCodeView = findViewById(R.id.country_code);
        phoneInput = findViewById(R.id.phone_input);
        showCountry();
        countryCodeView.setOnClickListener(v -> new AreaCodeDialog(this, item -> {
            country = item;
            showCountry();
        }).show());
        findViewById(R.id.btn_next).setOnClickListener(v -> onNextClicked());
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
    }

    private void showCountry() {
        countryCodeView.setText(String.format("+%d", country.getDialCode()));
    }

    private void onNextClicked() {
        String phone = phoneInput.getText().toString().trim();
        // The same rule and number form as the Instagram restore: the country's check, then the
        // dial code joined with the number (Taiwan and Thailand drop one leading zero).
        if (TextUtils.isEmpty(phone) || !country.isValidPhone(phone)) {
            ToastUtils.showCustomShortRes(R.string.login_phone_invalid);
            return;
        }
        sendCode(country.getDialCode() + country.stripLeadingZero(phone));
    }

    /** Sends the SMS code; the code screen, which only counts down to a resend, opens once it is sent. */
    private void sendCode(String mobile) {
        RetrofitClient.getRetrofit().create(LoginApi.class)
                .sendMobileCode(mobile)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void onDisposable(Disposable dis) {
                        disposables.add(dis);
                    }

                    @Override
                    public void handleValue(Object responseBody) {
                        ToastUtils.showCustomShortRes(R.string.reminder_send_auth_code);
                        NavigationUtils.navigateToLoginSmsVerify(LoginActivity.this, mobile, REQUEST_SMS_VERIFY);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtils.showCustomShortMessage(ApiException.handleException(e).message);
                    }

                    @Override
                    public void notifyError(String message) {
                        ToastUtils.showCustomShortRes(R.string.request_fail);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SMS_VERIFY && resultCode == Activity.RESULT_OK
                && data != null && data.getBooleanExtra("data", false)) {
            EventBus.getDefault().post(new LoginEvent(true));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * The WeChat answer: a code when the user agreed, else the cancel (2) or denied (1) code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSource(LoginSource source) {
        if (TextUtils.isEmpty(source.getTypeName())) {
            ToastUtils.showCustomShortRes(R.string.login_fail);
        }
    }
}
