/*
 * Shows a dialog where the user links a phone number to the account: they type a number, ask for
 * an SMS code, then submit the number and the code. requestAuthCode and bindPhone each run the
 * typed number through the shared CountryCode helper, check it, prefix the dial code and make a
 * Retrofit call. Each call's Disposable goes into one CompositeDisposable, which onDestroy clears.
 * A successful bind stores the number in UserSession, closes the dialog and notifies the
 * BindPhoneListener, and every bind outcome is reported to analytics. Instances come from
 * BindPhoneBuilder, which supplies only the avatar URL.
 */
package com.belraren.mobile.ui.rocket.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.belraren.library.http.exception.ApiException;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.login.LoginException;
import com.belraren.mobile.ui.login.CountryCode;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.login.api.LoginApi;
import com.belraren.mobile.ui.profile.api.AccountBindApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.util.AppAnalytics;
import app.log.KeyboardUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.util.DensityUtils;

public class BindPhoneDialog extends DialogFragment implements View.OnClickListener {

  private static final String TAG = BindPhoneDialog.class.getSimpleName();
  /**
   * Holds the subscriptions of both network calls so onDestroy can cancel any still running; in
   * RxJava, anything added after dispose is disposed at once.
   */
  private CompositeDisposable disposables = new CompositeDisposable();
  private EditText phoneInput;
  private EditText codeInput;
  private BindPhoneListener dismissListener;
  /**
   * Holds the dial-code-prefixed number of the latest bind attempt; handleValue reads it when the
   * reply arrives and stores it in UserSession.
   */
  private String phone;
  private String avatarUrl;
  /**
   * Fixed to CountryCode.TAIWAN; every check and dial-code prefix in this class goes through it.
   */
  private CountryCode phoneHelper = CountryCode.TAIWAN;

  /**
   * Reads the code and the number and hides the keyboard. If the number fails the helper's check,
   * it shows a toast and stops; the auth code is sent as typed, only trimmed.
   */
  private void bindPhone() {
    String authCode = codeInput.getText().toString().trim();
    phone = phoneInput.getText().toString().trim();
    // stripLeadingZero runs before validation, so isValidPhone judges the bare number; the dial
    // code is added only after the number passes.
    phone = phoneHelper.stripLeadingZero(phone);
    KeyboardUtils.hideKeyboard(codeInput);
    if (!phoneHelper.isValidPhone(phone)) {
      ToastUtils.showCustomShortRes(R.string.input_validate_phone);
      return;
    }
    // Overwrites the field with the prefixed form, which is used both for the request and later
    // for UserSession.
    phone = phoneHelper.getDialCode() + phone;
    LogUtils.logVerbose(TAG, "requestBindPhone : mPhone = " + phone);
    RetrofitClient.getRetrofit().create(AccountBindApi.class)
        .bindMobile(phone, authCode)
        .compose(SchedulerTransformers.singleSchedulers())
        .subscribe(new GeneralDataObserver<Object>() {
          @Override
          public void onSubscribe(Disposable d) {
            disposables.add(d);
          }

          // The server value itself is ignored; any value arriving here counts as a bound number.
          @Override
          public void handleValue(Object o) {
            reportBindResult("1");
            UserSession.getInstance().setMobile(phone);
            ToastUtils.showCustomShortRes(R.string.dialog_rocket_bind_phone_bind_success);
            // dismiss also leads to onDismiss, so on success the listener gets both onDismiss and
            // onBindSuccess.
            dismiss();
            if (dismissListener != null) {
              dismissListener.onBindSuccess();
            }
          }

          @Override
          public void onFailure(Throwable e) {
            LogUtils.logWtf(TAG, "verifyIdentifyingCode onFailure : " + e.getMessage());
            reportBindResult("0");
            // A LoginException already carries a message for the user; any other error is turned
            // into one by ApiException.handleException.
            if (e instanceof LoginException) {
              ToastUtils.showShortMessage(e.getMessage());
            } else {
              ToastUtils.showShortMessage(ApiException.handleException(e).message);
            }
          }

          @Override
          public void notifyError(String error) {
            LogUtils.logWtf(TAG, "verifyIdentifyingCode onError : " + error);
            reportBindResult("0");
            ToastUtils.showCustomShortRes(R.string.unknown_error);
          }
        });
  }

  /**
   * Follows the same strip, validate and prefix steps as bindPhone, but keeps the result local, so
   * the phone field is not changed; the type 1 is passed to sendMobileCodeWithType as given.
   */
  private void requestAuthCode() {
    KeyboardUtils.hideKeyboard(phoneInput);
    String phoneNum = phoneInput.getText().toString().trim();
    phoneNum = phoneHelper.stripLeadingZero(phoneNum);
    if (phoneHelper.isValidPhone(phoneNum)) {
      phoneNum = phoneHelper.getDialCode() + phoneNum;
      LogUtils.logVerbose(TAG, "requestBindPhone : phone = " + phoneNum);
      RetrofitClient.getRetrofit().create(LoginApi.class).sendMobileCodeWithType(phoneNum, 1)
          .compose(SchedulerTransformers.singleSchedulers())
          .subscribe(new GeneralDataObserver<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
              disposables.add(d);
            }

            @Override
            public void handleValue(Object o) {
              // Only confirms the request went out; nothing here disables the button or starts a
              // countdown.
              ToastUtils.showCustomShortRes(R.string.reminder_send_auth_code);
            }

            @Override
            public void onFailure(Throwable e) {
              LogUtils.logWtf(TAG, "getAuthCode onFailure : " + e.getMessage());
              if (e instanceof LoginException) {
                ToastUtils.showShortMessage(e.getMessage());
              } else {
                ApiException exception = ApiException.handleException(e);
                ToastUtils.showShortMessage(exception.message);
              }
            }

            @Override
            public void notifyError(String error) {
              LogUtils.logWtf(TAG, "getAuthCode onError : " + error);
              ToastUtils.showShortRes(R.string.unknown_error);
            }
          });
    } else {
      ToastUtils.showCustomShortRes(R.string.input_validate_phone);
    }
  }

  /**
   * Logs rocket_bind_mobile_result with one string parameter, success, which is "1" on a bound
   * number and "0" on either error path.
   */
  private void reportBindResult(String isSuccess) {
    Bundle bundle = new Bundle();
    bundle.putString("success", isSuccess);
    AppAnalytics.logEvent("rocket_bind_mobile_result", bundle);
  }

  @Override
  public void onClick(View v) {
    // Only the two buttons use this listener; the close icon has its own lambda, so any other id
    // falls into the empty default.
    switch (v.getId()) {
      case R.id.bind_phone_get_sms_code:
        requestAuthCode();
        break;
      case R.id.bind_phone_bind:
        bindPhone();
        break;
      default:
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The style is set before super.onCreate so the Dialog that the fragment builds after onCreate
    // uses it.
    setStyle(STYLE_NORMAL, R.style.com_anim_dialog);
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater
        .inflate(R.layout.dialog_rocket_bind_phone, container, false);
    SimpleDraweeView userIcon = view.findViewById(R.id.user_head_icon);
    ImageView dismiss = view.findViewById(R.id.dialog_28_days_activity_detail_dismiss);
    Button getPhoneCode = view.findViewById(R.id.bind_phone_get_sms_code);
    Button phoneBind = view.findViewById(R.id.bind_phone_bind);

    phoneInput = view.findViewById(R.id.bind_phone_input_number);
    codeInput = view.findViewById(R.id.bind_input_sms_code);
    // With no URL the bundled default avatar is shown; otherwise the image is loaded resized to
    // 32dp square, converted to pixels.
    if (StringUtils.isEmpty(avatarUrl)) {
      userIcon.setActualImageResource(R.drawable.icon_default_avatar);
    } else {
      int targetIconSize = DensityUtils.dpToPx(32F, getContext());
      ImageLoaderHelper.getLoader().displayImage(avatarUrl, userIcon,
          new ResizeOptions(targetIconSize, targetIconSize));
    }
    getPhoneCode.setOnClickListener(this);
    phoneBind.setOnClickListener(this);
    dismiss.setOnClickListener((v) -> dismiss());
    // The fragment's Dialog already exists here; back-press cancelling and outside-touch
    // cancelling are switched off on it.
    Dialog dialog = getDialog();
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels requests still in flight so their callbacks do not toast or dismiss after the
    // fragment is gone.
    disposables.dispose();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Runs for every dismissal, including the close icon and a successful bind.
    super.onDismiss(dialog);
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.add(this, TAG);
    transaction.commitAllowingStateLoss();
  }

  /**
   * Builder values live only in fields, not in fragment arguments, so an instance the system
   * recreates has a null avatarUrl and shows the default avatar.
   */
  private void applyBuilder(BindPhoneBuilder builder) {
    this.avatarUrl = builder.avatarUrl;
  }

  public void setDismissListener(BindPhoneListener listener) {
    this.dismissListener = listener;
  }


  /**
   * Carries the avatar URL into a new dialog; the listener is set separately on the built dialog.
   */
  public static class BindPhoneBuilder {

    private String avatarUrl;

    public BindPhoneBuilder setAvatarUrl(String avatarUrl) {
      this.avatarUrl = avatarUrl;
      return this;
    }

    public BindPhoneDialog build() {
      BindPhoneDialog bottomDialog = new BindPhoneDialog();
      bottomDialog.applyBuilder(this);
      return bottomDialog;
    }
  }

  /**
   * onDismiss fires on every dismissal; onBindSuccess fires only after the bind call returns a
   * value.
   */
  public interface BindPhoneListener {

    void onDismiss();

    void onBindSuccess();
  }
}
