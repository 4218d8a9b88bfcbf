/*
 * Shows a logged-in returning user a server-provided agreement notice, as a singleton created
 * through a holder class. checkAgreement fetches the notice and hands a non-empty one to
 * showAgreementDialog. The dialog's confirm button calls postAgreement, and only when that request
 * succeeds is the dialog dismissed and the UpdateCallback run. Subscriptions are added to the
 * caller's CompositeDisposable, which is kept in disposable so that cancel can dispose it.
 */
package com.belraren.mobile.ui.update;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.belraren.mobile.model.version.RocketAgreementInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.update.m.AgreementRepository;
import com.belraren.mobile.widgets.dialog.MessageDialog;

import app.log.LogUtils;
import app.log.StringUtils;
import app.net.observer.SingleGeneralObserver;
import app.util.CommonUtils;
import app.util.NavigationUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class UpdateManager {

    private static final String TAG = "UpdateManager";
    /**
     * Borrowed from the caller of checkAgreement. Disposing it also disposes anything else the
     * caller put in it.
     */
    private CompositeDisposable disposable;

    private AgreementRepository api = new AgreementRepository();

    private UpdateManager() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, once, by
     * class initialization.
     */
    public static UpdateManager getInstance() {
        return UpdateManager.SingletonHolder.INSTANCE;
    }

    public void cancel() {
        if (this.disposable != null) {
            disposable.dispose();
            // dispose makes the container unusable; nulling the field makes later onSubscribe
            // calls skip adding to it.
            disposable = null;
        }
    }

    /**
     * Outcomes: when not logged in it returns without calling finish; on first login it calls
     * finish right away; with a dead activity it returns without finish; otherwise it fetches the
     * notice.
     */
    public void checkAgreement(Activity activity, CompositeDisposable disposables, UpdateCallback finish) {
        // unlogin状态下不处理协议
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        // 新用户协议不需要再询问
        boolean isNewUser = UserSession.getInstance().isFirstLogin();
        if (isNewUser) {
            if (finish != null) {
                finish.onComplete();
            }
            return;
        }

        if (!CommonUtils.isActivityAlive(activity)) {
            return;
        }

        // Stored before subscribing so that onSubscribe can add the new subscription to it.
        this.disposable = disposables;

        this.api.fetchRocketAgreement().subscribe(new SingleGeneralObserver<RocketAgreementInfo>() {
            @Override
            public void onError(Throwable t) {
                // Errors are only logged, and finish is not called on this path.
                if (t != null) {
                    String errMsg = String.format("%sonFilure", t.getMessage());
                    LogUtils.logWtf(TAG, errMsg);
                }
            }

            @Override
            public void onSubscribe(Disposable b) {
                if (disposable != null) {
                    disposable.add(b);
                }
            }

            @Override
            public void handleValue(RocketAgreementInfo response) {
                // Shows the dialog only when the message is non-empty; otherwise calls finish at
                // once.
                if (response != null
                        && response.agreement != null
                        && !StringUtils.isEmpty(response.agreement.message)) {
                    showAgreementDialog(activity, response.agreement, finish);
                } else {
                    if (finish != null) {
                        finish.onComplete();
                    }
                }
            }
        });
    }

    /**
     * On success it runs callback (the dialog's dismiss) and then finish, ignoring the response
     * body. On error it only logs, and the dialog stays open for another tap.
     */
    private void postAgreement(int id, AgreementCallback callback, UpdateCallback finish) {
        this.api.fetchAgreement(id).subscribe(new SingleGeneralObserver<String>() {
            @Override
            public void onError(Throwable t) {
                if (t != null) {
                    String errMsg = String.format("postAgreement.onError() msg=%s", t.getMessage());
                    LogUtils.logWtf(TAG, errMsg);
                }
            }

            @Override
            public void onSubscribe(Disposable b) {
                if (disposable != null) {
                    disposable.add(b);
                }
            }

            @Override
            public void handleValue(String response) {
                if (callback != null) {
                    callback.onConfirm();
                }

                if (finish != null) {
                    finish.onComplete();
                }
            }
        });
    }

    private void showAgreementDialog(Activity activity, RocketAgreementInfo.Agreement agreement,
            UpdateCallback finish) {
        MessageDialog dialog = new MessageDialog(activity);
        // With setDismissOnButtonClick(false) the dialog closes only after postAgreement succeeds,
        // and allowCancel(false) keeps it from being cancelled any other way.
        dialog
                .setConfirmButton(agreement.iknow_button_text,
                        view -> postAgreement(agreement.id, dialog::dismiss, finish))
                .setTitleAndSpannableMessage(agreement.title, buildAgreementText(activity, agreement))
                .setDismissOnButtonClick(false)
                .allowCancel(false)
                .setConfirmTextColor(0xff007aff)
                .show();
    }

    private SpannableStringBuilder buildAgreementText(Activity activity,
            RocketAgreementInfo.Agreement agreement) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(agreement.message);
        // Finds the first occurrence of url_text. Example: "Read the terms here" with "terms"
        // gives start 9 and end 14. The empty check avoids indexOf("") returning 0 and producing a
        // zero-length span.
        int start = StringUtils.isEmpty(agreement.url_text) ? -1 : agreement.message.indexOf(agreement.url_text);
        if (start != -1) {
            int end = start + agreement.url_text.length();
            spannable.setSpan(
                    new ClickListenerSpan(view -> NavigationUtils.navigateToWebView(activity, agreement.url)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The link text uses the same color value as the confirm button.
            spannable.setSpan(new ForegroundColorSpan(0xff007aff),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private static class SingletonHolder {
        private static final UpdateManager INSTANCE = new UpdateManager();
    }

    /**
     * Runs after the acknowledgement request succeeds, before the UpdateCallback.
     */
    interface AgreementCallback {
        void onConfirm();
    }
}
