/*
 * Drives the create-club screen, which has a form held by ClubInformationView, a policy checkbox
 * that gates the create button, and a link that opens the user agreement. A create tap validates
 * the form, moves the ExecuteStateController to loading and creates the club through
 * ClubRepository. It then either finishes the activity or uploads the chosen cover with the
 * returned club id through CoverUploader, whose callback finishes it. The state controller both
 * blocks repeat submissions and toggles the progress bar. Every Rx subscription is added to the
 * inherited disposables.
 */
package com.belraren.mobile.ui.club.create.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.defines.SafeClickListener;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubSubmitInfo;
import com.belraren.mobile.model.version.GeneralAgreementInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.club.repository.ClubRepository;
import com.belraren.mobile.ui.update.ClickListenerSpan;
import com.belraren.mobile.ui.update.m.AgreementRepository;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.net.observer.SingleGeneralObserver;
import app.log.LogUtils;
import app.util.NavigationUtils;
import app.util.AppAnalytics;

import org.jetbrains.annotations.NotNull;

import io.reactivex.disposables.Disposable;

public class ClubCreateFragment extends BaseFragment {

    private static final String TAG = ClubCreateFragment.class.getSimpleName();
    private Button createButton;
    private View rootView;
    private ProgressBar progressBar;
    private ExecuteStateController executeStateController;
    private ClubInformationView clubInformationView;
    private ClubRepository clubRepository;
    private CoverUploader clubUploader;
    /**
     * Used only after the club itself has been created, so both outcomes end the activity; an
     * upload failure shows its own toast, but the club stays created. It reads
     * executeStateController, which exists only once initViews has run.
     */
    private CoverUploader.UploadCallback uploadListener = new CoverUploader.UploadCallback() {
        @Override
        public void onSuccess() {
            LogUtils.logVerbose(TAG, "mUploadListener.onUploadSuccess()");
            executeStateController.setState(ExecuteStateController.STATE_IDLE);
            ToastUtils.showMessageLonger(getString(R.string.club_create_success_text));
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onError() {
            executeStateController.setState(ExecuteStateController.STATE_IDLE);
            ToastUtils.showShortRes(R.string.club_create_update_cover_failed);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

    };

    /**
     * Looks up and wires the views of the inflated rootView, so it must run after rootView is set;
     * it also creates executeStateController, which submitClub and the upload callback rely on.
     */
    private void initViews() {
        clubInformationView = (ClubInformationView) rootView.findViewById(R.id.v_club_information);
        if (clubInformationView != null) {
            clubInformationView.setFragmentForGetPicture(this);
        }
        createButton = rootView.findViewById(R.id.btn_club_create);
        CheckBox checkBox = rootView.findViewById(R.id.cb_club_accept_policy);
        progressBar = rootView.findViewById(R.id.pb_execute_progress);
        rootView.findViewById(R.id.iv_back).setOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        // 确定权限协议复选框按钮
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The create button's enabled state follows the policy checkbox, so a submit needs the
            // box ticked.
            createButton.setEnabled(isChecked);
        });
        // 点击 “创建”
        createButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(@NotNull View v) {
                submitClub();
                AppAnalytics.logEvent("club_create_create_click", null);
            }
        });
        // The subclass maps states to the progress bar: idle hides it, loading shows it, and any
        // other value leaves it as it is.
        executeStateController = new ExecuteStateController() {
            @Override
            public void onStateChanged(int prevState, int curState) {
                super.onStateChanged(prevState, curState);
                switch (curState) {
                    case ExecuteStateController.STATE_IDLE: {
                        progressBar.setVisibility(View.GONE);
                        break;
                    }
                    case ExecuteStateController.STATE_LOADING: {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        };
        // 加上显示链接
        TextView agreementHintView = (TextView) rootView.findViewById(R.id.tv_club_accept_policy);
        agreementHintView.setText(buildPolicySpannable());
        // Without a movement method, taps on the text would not be routed to its click span.
        agreementHintView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fetches the agreement and opens its url in a web view; the loading hud is dismissed on each
     * path (error, missing agreement or success), and an error also shows a generic toast.
     */
    private void showAgreement() {
        LoadingHud.show();
        new AgreementRepository().fetchUserAgreement().subscribe(new SingleGeneralObserver<GeneralAgreementInfo>() {
            @Override
            public void onError(Throwable t) {
                LoadingHud.dismiss();
                if (t != null) {
                    LogUtils.logWtf(TAG, "onError() %s", t.getMessage());
                }
                ToastUtils.showMessageLonger(getString(R.string.unknown_error));
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void handleValue(GeneralAgreementInfo agreementInfo) {
                if (agreementInfo == null || agreementInfo.agreement == null) {
                    LogUtils.logVerbose(TAG, "onComplete() agreementInfo is null, return!");
                    LoadingHud.dismiss();
                } else {
                    LogUtils.logVerbose(TAG, "onComplete() agreement=%s", JSON.toJSONString(agreementInfo));
                    LoadingHud.dismiss();
                    NavigationUtils.navigateToWebView(getActivity(), agreementInfo.agreement.url);
                }
            }
        });
    }

    /**
     * Both the click span and the yellow colour span cover the text from index 12 to its end, so
     * the resource string must be at least 12 characters long or setSpan throws. The colour span
     * is skipped when the fragment has no context.
     */
    private Spannable buildPolicySpannable() {
        String defaultText = getString(R.string.club_create_accept_policy_text);
        SpannableStringBuilder builder = new SpannableStringBuilder(defaultText);
        int end = defaultText.length();
        builder.setSpan(new ClickListenerSpan(v -> {
                    showAgreement();
                }),
                12,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (getContext() != null) {
            builder.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_text_yellow)),
                    12,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return builder;
    }

    /**
     * Returns early while a request is in flight, so repeated taps send only one create. An
     * incomplete form only shows a toast and leaves the state idle. On failure the state goes back
     * to idle with only a log entry.
     */
    private void submitClub() {
        if (!executeStateController.isIdle()) {
            return;
        }
        if (clubInformationView.isIncomplete()) {
            ToastUtils.showCustomLongRes(R.string.club_create_fill_form_text);
            return;
        }
        executeStateController.setState(ExecuteStateController.STATE_LOADING);
        ClubSubmitInfo submitInfo = clubInformationView.getClubSubmitInfo();
        clubRepository.createClub(submitInfo).subscribe(new SingleGeneralObserver<ClubInfo>() {
            @Override
            public void onError(Throwable t) {
                executeStateController.setState(ExecuteStateController.STATE_IDLE);
                LogUtils.logWtf(TAG, t.getMessage());
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void handleValue(ClubInfo result) {
                String coverPath = clubInformationView.getCoverPath();
                // With no cover chosen or no club id returned there is nothing to upload, so this
                // finishes right away; otherwise the state stays loading until the upload callback
                // resets it.
                if (TextUtils.isEmpty(coverPath) || TextUtils.isEmpty(result.club_id)) {
                    executeStateController.setState(ExecuteStateController.STATE_IDLE);
                    ToastUtils.showMessageLonger(getString(R.string.club_create_success_text));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    clubUploader.upload(result.club_id, coverPath, uploadListener);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the form view, which was handed this fragment in initViews
        // for picking a picture.
        clubInformationView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clubRepository = new ClubRepository();
        // The uploader is given the same repository and disposables as the fragment's own
        // requests.
        clubUploader = new CoverUploader(clubRepository, disposables);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_club_create, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so categories are loaded again each time; the repository and
        // disposables are handed over first, before loadCategories is called.
        if (clubInformationView != null) {
            clubInformationView.setRepository(clubRepository);
            clubInformationView.setDisposables(disposables);
            clubInformationView.loadCategories();
        }
    }

}
