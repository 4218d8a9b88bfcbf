/*
 * Screen where the user enters a phone number and picks a country code before a verification code
 * is sent. The number is trimmed and passed through the country's stripLeadingZero. isValidPhone
 * then checks it to enable Next, and again before sending. Next sends the code to the dial code
 * plus the number when the user is logged in, and opens login otherwise. On success the full
 * number goes to the activity callback through showPhoneNumber. Picking a country in
 * AreaCodeDialog updates the label and the button state.
 */
package com.belraren.mobile.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.library.http.exception.ApiException;
import com.belraren.library.login.LoginException;
import com.belraren.mobile.ui.login.AreaCodeDialog;
import com.belraren.mobile.ui.login.CountryCode;
import com.belraren.mobile.ui.login.api.LoginApi;
import com.belraren.mobile.widgets.SimpleTextWatcher;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.NavigationUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.log.KeyboardUtils;
import app.log.LogUtils;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class PhoneEnterFragment extends PhoneBindingBaseFragment implements View.OnClickListener {
    private static final String TAG = PhoneEnterFragment.class.getSimpleName();

    /**
     * Default country. onCreateView replaces it when the device locale is Simplified Chinese, and
     * the user's pick in the dialog replaces it too.
     */
    private CountryCode country = CountryCode.TAIWAN;

    private EditText phoneInput;
    private TextView countryCodeView;
    private Button nextButton;
    private View clearButton;
    private View loadingView;

    private View finishSetup(View root) {
        showCountryCode();
        refreshButtons();
        return root;
    }

    /**
     * Validation and the number that is sent both use this form, not the raw text.
     */
    private String getInputPhoneNumber() {
        String rawInput = phoneInput.getText().toString().trim();
        return country.stripLeadingZero(rawInput);
    }

    @SuppressLint("DefaultLocale")
    private void showCountryCode() {
        // Shows the dial code with a leading plus; a dial code of 886 shows as +886.
        countryCodeView.setText(String.format("+%d", country.getDialCode()));
    }

    private void showLoading(boolean showOn) {
        if (showOn) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.rotate_anim));
        } else {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshButtons() {
        // Clear follows the raw length, including spaces that trimming would drop. Next follows
        // the country's rule, so changing the country can enable or disable it for the same text.
        clearButton.setVisibility(phoneInput.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setEnabled(country.isValidPhone(getInputPhoneNumber()));
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (AnimationHelper.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            default:
                break;
            case R.id.btn_next:
                if (isLoggedIn()) {
                    requestAuthCode(this::showPhoneNumber);
                } else {
                    NavigationUtils.navigateToLogin(getContext());
                }
                break;
            case R.id.btn_clear:
                phoneInput.setText("");
                break;
            case R.id.country_code:
                AreaCodeDialog dialog = new AreaCodeDialog(context, code -> {
                    country = code;
                    showCountryCode();
                    refreshButtons();
                });
                dialog.show();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initLocale(savedInstanceState);
        return bindViews(inflater.inflate(R.layout.fragment_phone_enter, container, false));
    }

    private View bindListeners(View root) {
        countryCodeView.setOnClickListener(this);
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshButtons();
            }
        });
        nextButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        return finishSetup(root);
    }

    /**
     * Only an exact match with zh_CN selects China; a plain zh locale or zh_TW keeps the default.
     */
    private void initLocale(Bundle state) {
        Locale locale = Locale.getDefault();
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            country = CountryCode.CHINA;
        }
    }

    private View bindViews(View root) {
        countryCodeView = (TextView) root.findViewById(R.id.country_code);
        phoneInput = (EditText) root.findViewById(R.id.edt_phone);
        nextButton = (Button) root.findViewById(R.id.btn_next);
        clearButton = root.findViewById(R.id.btn_clear);
        loadingView = root.findViewById(R.id.loading);
        return bindListeners(root);
    }

    /**
     * Checks validity again before sending, then hides the keyboard. It joins the dial code and
     * local number without a plus: dial code 886 and 912345678 give 886912345678. It sends type 1,
     * the same type IdentifyingCodeFragment uses for mode 0.
     */
    private void requestAuthCode(PhoneNumberCallback callback) {
        String phone = getInputPhoneNumber();
        if (!country.isValidPhone(phone)) {
            ToastUtils.showCustomShortRes(R.string.input_validate_phone);
            return;
        }
        KeyboardUtils.hideKeyboard(phoneInput);

        String fullNumber = country.getDialCode() + phone;
        showLoading(true);
        RetrofitClient
                .getRetrofit()
                .create(LoginApi.class)
                .sendMobileCodeWithType(fullNumber, 1)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(Object element) {
                        showLoading(false);
                        ToastUtils.showCustomShortRes(R.string.reminder_send_auth_code);
                        callback.onNumberReady(fullNumber);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showLoading(false);
                        LogUtils.logWtf(TAG, "getAuthCode onFailure : " + t.getMessage());
                        if (t instanceof LoginException) {
                            ToastUtils.showCustomShortMessage(t.getMessage());
                        } else {
                            ToastUtils.showCustomShortMessage(ApiException.handleException(t).message);
                        }
                    }

                    @Override
                    public void notifyError(String errorMsg) {
                        showLoading(false);
                        ToastUtils.showCustomShortRes(R.string.request_fail);
                        LogUtils.logWtf(TAG, "getAuthCode onError : " + errorMsg);
                    }
                });
    }

    /**
     * Receives the full number once the code has been sent; onClick passes showPhoneNumber.
     */
    interface PhoneNumberCallback {
        void onNumberReady(String phone);
    }
}
