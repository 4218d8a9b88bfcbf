package com.belraren.mobile.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.NavigationUtils;

/**
 * The sign-in screen: the user picks a dial code and types a phone number, and
 * LoginSmsVerifyActivity sends and checks the SMS code. A successful sign-in is posted as a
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
        NavigationUtils.navigateToLoginSmsVerify(this, country.getDialCode() + country.stripLeadingZero(phone), REQUEST_SMS_VERIFY);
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
