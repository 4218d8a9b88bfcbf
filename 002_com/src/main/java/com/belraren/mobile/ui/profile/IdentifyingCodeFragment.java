/*
 * Screen where the user types a six-character SMS code to bind or unbind a phone number. Mode and
 * step come from the host activity's intent through the base class. They choose the prompt text,
 * whether the resend countdown starts at once, and the request type sent when asking for a new
 * code. Next submits the code with bindMobile, or with unbindMobile in mode 2, and on success
 * hands the phone number to the activity's callback. A main-thread runnable counts down before
 * resend is allowed again, and it is removed when the view is destroyed.
 */
package com.belraren.mobile.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.library.http.exception.ApiException;
import com.belraren.library.login.LoginException;
import com.belraren.mobile.ui.login.api.LoginApi;
import com.belraren.mobile.ui.profile.api.AccountBindApi;
import com.belraren.mobile.widgets.SimpleTextWatcher;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.CommonUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.log.ExecutorUtils;
import app.log.LogUtils;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class IdentifyingCodeFragment extends PhoneBindingBaseFragment implements View.OnClickListener {
    private static final String TAG = IdentifyingCodeFragment.class.getSimpleName();

    /**
     * Seconds left before resend is enabled. startCountdown sets it to 60, and each tick lowers it
     * by one.
     */
    private int countdown;
    private EditText codeInput;
    private Button nextButton;
    private TextView resendView;
    private TextView promptView;
    private View clearButton;
    private View loadingView;

    /**
     * Either shows the spinner with a rotation animation, or stops the animation and hides the
     * spinner. INVISIBLE keeps its layout space.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(
                    AnimationUtils.loadAnimation(getAppContext(), R.anim.rotate_anim));
        } else {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the server to send a code to the intent's phone number with the type from
     * getRequestType. Success shows a toast and restarts the countdown. Any failure hides the
     * spinner and shows a message, and leaves the resend control as it was.
     */
    private void requestAuthCode() {
        String phone = getPhoneNumber();
        showLoading(true);
        RetrofitClient
                .getRetrofit()
                .create(LoginApi.class)
                .sendMobileCodeWithType(phone, getRequestType())
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        // Keeps the subscription in the inherited disposables, alongside this
                        // fragment's other requests.
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(Object element) {
                        showLoading(false);
                        ToastUtils.showCustomShortRes(R.string.reminder_send_auth_code);
                        startCountdown();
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
     * Maps mode and step to the request type. Mode 0 gives 1. Mode 1 gives 2 at step 0 and 1 at
     * step 2. Mode 2 gives 3, and anything else gives 0. Example: mode 1 with no step in the
     * intent reads step as 1, so the type is 0.
     */
    private int getRequestType() {
        int result = 0;
        if (getMode() == 0) {
            result = 1;
        } else if (getMode() == 1) {
            if (getStep() == 0) {
                result = 2;
            } else if (getStep() == 2) {
                result = 1;
            }
        } else if (getMode() == 2) {
            result = 3;
        }
        return result;
    }

    /**
     * Mode 2 unbinds with the entered code and every other mode binds. Both pass the intent's
     * phone number to the activity callback, and only on success.
     */
    private void submit() {
        if (getMode() == 2) {
            unbindLangId(() -> {
                showPhoneNumber(getPhoneNumber());
            });
        } else {
            verifyCode(() -> {
                showPhoneNumber(getPhoneNumber());
            });
        }
    }

    /**
     * Each run lowers countdown before checking it. Starting from 60, the label first shows 59s,
     * and resend is enabled on the sixtieth run, about 59 seconds after the first post. It posts
     * itself again after 1000 ms only while countdown is above zero.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown -= 1;
            if (countdown > 0) {
                resendView.setText(String.format(Locale.getDefault(), "%ds", countdown));
                ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).postDelayed(this, 1000);
            } else {
                resendView.setEnabled(true);
                resendView.setText(CommonUtils.getString2(R.string.sms_resend));
            }
        }
    };

    /**
     * Removing pending posts first keeps a single chain running. Without it, a resend during a
     * countdown would leave two runnables lowering the same counter, and the label would drop by
     * two each second.
     */
    private void startCountdown() {
        countdown = 60;
        resendView.setEnabled(false);
        if (countdownTask != null) {
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).removeCallbacks(countdownTask);
        }
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(countdownTask);
    }

    /**
     * Next is enabled only at exactly six characters; five or seven leave it disabled. Clear shows
     * whenever the field is not empty. Runs after every text change and once at setup.
     */
    private void refreshButtons() {
        String code = codeInput.getText().toString();
        clearButton.setVisibility(code.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setEnabled(code.length() == 6);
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
                submit();
                break;
            case R.id.btn_resend:
                requestAuthCode();
                break;
            case R.id.btn_clear:
                codeInput.setText("");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initArguments(savedInstanceState);
        return bindViews(inflater.inflate(R.layout.fragment_identifying_code, container, false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).removeCallbacks(countdownTask);
    }

    /**
     * Must run after bindViews has looked up the fields, because it uses them directly. It ends by
     * applying the hints.
     */
    private View bindListeners(View root) {
        nextButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        resendView.setOnClickListener(this);
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshButtons();
            }
        });
        return updateHints(root);
    }

    /**
     * Mode 0, and mode 1 at step 2, start the countdown at once. Mode 1 at step 0 and mode 2 show
     * an enabled send label instead, so the user asks for the first code. Other combinations keep
     * the layout's text. The final refreshButtons sets the starting button state.
     */
    private View updateHints(View root) {
        if (getMode() == 0) {
            promptView.setText(R.string.phone_identifying_code_hint);
            startCountdown();
        } else if (getMode() == 1) {
            if (getStep() == 0) {
                promptView.setText(R.string.phone_old_identifying_code_hint);
                resendView.setText(R.string.sms_send);
                resendView.setEnabled(true);
            } else if (getStep() == 2) {
                promptView.setText(R.string.phone_new_identifying_code_hint);
                startCountdown();
            }
        } else if (getMode() == 2) {
            promptView.setText(R.string.phone_identifying_code_hint);
            resendView.setText(R.string.sms_send);
            resendView.setEnabled(true);
        }
        refreshButtons();
        return root;
    }

    /**
     * Looks up every view the fragment uses; the other methods call these fields without null
     * checks.
     */
    private View bindViews(View root) {
        promptView = (TextView) root.findViewById(R.id.txt_prompt);
        codeInput = (EditText) root.findViewById(R.id.edt_code);
        nextButton = (Button) root.findViewById(R.id.btn_next);
        clearButton = root.findViewById(R.id.btn_clear);
        resendView = (TextView) root.findViewById(R.id.btn_resend);
        loadingView = root.findViewById(R.id.loading);
        return bindListeners(root);
    }

    private void initArguments(Bundle state) {

    }

    /**
     * Binds the intent's phone number with the entered code. On success it deletes all WebView web
     * storage before running the callback, so pages loaded later have no previously stored web
     * data.
     */
    private void verifyCode(Runnable callback) {
        String phone = getPhoneNumber();
        String code = codeInput.getText().toString();
        showLoading(true);

        RetrofitClient
                .getRetrofit()
                .create(AccountBindApi.class)
                .bindMobile(phone, code)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(Object element) {
                        showLoading(false);
                        WebStorage.getInstance().deleteAllData();
                        callback.run();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showLoading(false);
                        LogUtils.logWtf(TAG, "verifyIdentifyingCode onFailure : " + t.getMessage());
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
                        LogUtils.logWtf(TAG, "verifyIdentifyingCode onError : " + errorMsg);
                    }
                });
    }

    /**
     * Same request flow as verifyCode, but it calls unbindMobile and leaves web storage untouched.
     */
    private void unbindLangId(Runnable callback) {
        String phone = getPhoneNumber();
        String code = codeInput.getText().toString();
        showLoading(true);
        RetrofitClient
                .getRetrofit()
                .create(AccountBindApi.class)
                .unbindMobile(phone, code)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(Object element) {
                        showLoading(false);
                        callback.run();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showLoading(false);
                        LogUtils.logWtf(TAG, "unbindLangId onFailure : " + t.getMessage());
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
                        LogUtils.logWtf(TAG, "unbindLangId onError : " + errorMsg);
                    }
                });
    }
}
