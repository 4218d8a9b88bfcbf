/*
 * Drives the edit-club screen for the club id read from the fragment arguments. onCreateView
 * builds the form and the ExecuteStateController, then loads the current club info into
 * ClubInformationView. Save validates the form, sends an update and then uploads a new cover when
 * one was chosen; delete goes through two confirmation dialogs before removing the club. The
 * shared state controller blocks a second request while one is running and toggles the progress
 * bar. On success the activity finishes with result code 201 after a save and 203 after a delete,
 * and back asks for confirmation before leaving.
 */
package com.belraren.mobile.ui.club.create.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.defines.SafeClickListener;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.club.ClubSubmitInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.club.repository.ClubRepository;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.net.observer.SingleGeneralObserver;
import app.log.LogUtils;
import app.util.AppAnalytics;
import app.util.AnimationHelper;

import org.jetbrains.annotations.NotNull;

import io.reactivex.disposables.Disposable;

public class ClubEditFragment extends BaseFragment {

    private static final String TAG = ClubEditFragment.class.getSimpleName();
    private ProgressBar progressBar;
    /**
     * Stays empty when the arguments are missing or lack the club_id key, and is then sent as it
     * is in each request.
     */
    private String clubId = "";
    private ExecuteStateController executeStateController;
    private ClubInformationView clubInformationView;
    private ClubRepository clubRepository;
    private CoverUploader clubEditUploader;
    /**
     * On success this finishes with result 201, like a save without a cover; on error only the
     * state is reset and the activity stays open, with no toast.
     */
    private CoverUploader.UploadCallback uploadListener = new CoverUploader.UploadCallback() {
        @Override
        public void onSuccess() {
            executeStateController.setState(ExecuteStateController.STATE_IDLE);
            ToastUtils.showMessageLonger(getString(R.string.club_edit_upload_with_cover_success));
            if (getActivity() != null) {
                getActivity().setResult(201);
                getActivity().finish();
            }
        }

        @Override
        public void onError() {
            executeStateController.setState(ExecuteStateController.STATE_IDLE);
        }

    };

    /**
     * Ignored while another request runs. On success the state returns to idle and the activity
     * finishes with result 203; on failure only the state is reset and the error is logged.
     */
    private void deleteClub() {
        if (!executeStateController.isIdle()) {
            return;
        }
        executeStateController.setState(ExecuteStateController.STATE_LOADING);
        clubRepository.deleteClub(clubId).subscribe(new SingleGeneralObserver<ClubInfo>() {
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
                executeStateController.setState(ExecuteStateController.STATE_IDLE);
                LogUtils.logVerbose(TAG, "onComplete() result=%s", JSON.toJSONString(result));
                if (getActivity() != null) {
                    getActivity().setResult(203);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Back shows a dialog whose cancel button has no listener and whose confirm button finishes
     * the activity, so unsaved edits are dropped only after confirming. Nothing is shown once the
     * fragment is detached.
     */
    private void confirmExit() {
        if (getActivity() != null && getContext() != null) {
            new MessageDialog(getActivity())
                    .setTitleAndMessageRes(R.string.notice, R.string.club_edit_exit_without_saving_text)
                    .setCancelAndConfirm(
                            R.string.cancel,
                            null,
                            R.string.confirm,
                            view -> {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            })
                    .setTitleVisibility(View.GONE)
                    .setMessageGravity(Gravity.CENTER)
                    .setCancelTextColor(ContextCompat.getColor(getContext(), R.color.color_blue))
                    .setConfirmTextColor(ContextCompat.getColor(getContext(), R.color.color_club_delete))
                    .show();
        }
    }

    /**
     * Sets the state to loading for the fetch, so a save or delete tapped meanwhile is ignored;
     * doFinally returns it to idle after success, error or disposal. A failed fetch is only
     * logged, and the form is not filled.
     */
    private void loadClubInfo() {
        executeStateController.setState(ExecuteStateController.STATE_LOADING);
        clubRepository.getClubInfo(clubId).doFinally(() -> {
            executeStateController.setState(ExecuteStateController.STATE_IDLE);
        }).subscribe(new SingleGeneralObserver<ClubInfo>() {
            @Override
            public void onError(Throwable t) {
                LogUtils.logWtf(TAG, t.getMessage());
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void handleValue(ClubInfo result) {
                clubInformationView.setClubInfo(result);
            }
        });
    }

    /**
     * Uses the same gate as create: it returns while busy and shows a toast for an incomplete
     * form. The Boolean result is logged but does not change the outcome, so any successful
     * response counts as saved.
     */
    private void updateClub() {
        if (!executeStateController.isIdle()) {
            return;
        }
        if (clubInformationView.isIncomplete()) {
            ToastUtils.showCustomLongRes(R.string.club_create_fill_form_text);
            return;
        }
        executeStateController.setState(ExecuteStateController.STATE_LOADING);
        ClubSubmitInfo submitInfo = clubInformationView.getClubSubmitInfo();
        clubRepository.updateClub(clubId, submitInfo).subscribe(new SingleGeneralObserver<Boolean>() {
            @Override
            public void onError(Throwable t) {
                LogUtils.logWtf(TAG, t.getMessage());
                executeStateController.setState(ExecuteStateController.STATE_IDLE);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void handleValue(Boolean result) {
                // 更新图片
                String imagePath = clubInformationView.getCoverPath();
                LogUtils.logVerbose(TAG, String.format("updateClub.onComplete() imagePath=%s, result=%s", imagePath, result));
                // With no new cover path the save is done here; otherwise the state stays loading,
                // and uploadListener finishes or resets it after uploading to the same club id.
                if (TextUtils.isEmpty(imagePath)) {
                    executeStateController.setState(ExecuteStateController.STATE_IDLE);
                    ToastUtils.showMessageLonger(getString(R.string.club_edit_upload_success));
                    if (getActivity() != null) {
                        getActivity().setResult(201);
                        getActivity().finish();
                    }
                } else {
                    clubEditUploader.upload(clubId, imagePath, uploadListener);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        clubInformationView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clubRepository = new ClubRepository();
        // Arguments are read here, before onCreateView, so clubId is set before loadClubInfo uses
        // it.
        clubEditUploader = new CoverUploader(clubRepository, disposables);
        readArguments(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_club_edit, container, false);
        clubInformationView = (ClubInformationView) rootView.findViewById(R.id.v_club_information);
        // The view is cast and used without a null check, so the layout must contain
        // v_club_information.
        clubInformationView.setFragmentForGetPicture(this);
        TextView saveView = (TextView) rootView.findViewById(R.id.tv_save);
        progressBar = rootView.findViewById(R.id.pb_execute_progress);
        rootView.findViewById(R.id.iv_back).setOnClickListener(view -> {
            confirmExit();
        });
        // 删除圈子按钮
        View deleteClubButton = rootView.findViewById(R.id.btn_club_delete);
        if (deleteClubButton != null) {
            deleteClubButton.setOnClickListener(view -> {
                // Each dialog's confirm opens the next step: the first confirm shows a second
                // dialog, and only that dialog's confirm calls deleteClub.
                showConfirmDialog(R.string.club_delete_confirm_text, R.string.confirm,
                        (v) -> showConfirmDialog(R.string.club_delete_2nd_confirm_text, R.string.club_delete_btn_text,
                                (v2) -> deleteClub()));
            });
        }

        saveView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(@NotNull View v) {
                // The analytics event is logged on every tap, even when updateClub returns early
                // because it is busy or the form is incomplete.
                updateClub();
                Bundle bundle = new Bundle();
                bundle.putString("clubid", clubId);
                AppAnalytics.logEvent("club_edit_info", bundle);
            }
        });

        // Created before loadClubInfo below, which sets its state at once, and before any click
        // can reach updateClub or deleteClub.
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
        loadClubInfo();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and hands the repository and disposables to the form before it loads
        // categories, so categories are fetched again each time.
        if (clubInformationView != null) {
            clubInformationView.setRepository(clubRepository);
            clubInformationView.setDisposables(disposables);
            clubInformationView.loadCategories();
        }
    }

    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        clubId = bundle.getString("club_id", "");
    }

    private void showConfirmDialog(@StringRes int tip,
                                   @StringRes int confirmRes,
                                   View.OnClickListener confirmListener) {
        if (getActivity() != null && getContext() != null) {
            // When AnimationHelper reports a double click no dialog is shown; nothing is shown
            // either once the fragment is detached.
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            new MessageDialog(getActivity())
                    .setTitleAndMessageRes(R.string.notice, tip)
                    .setCancelAndConfirm(
                            R.string.cancel,
                            null,
                            confirmRes,
                            confirmListener)
                    .setTitleVisibility(View.GONE)
                    .setMessageGravity(Gravity.CENTER)
                    .setCancelTextColor(ContextCompat.getColor(getContext(), R.color.color_blue))
                    .setConfirmTextColor(ContextCompat.getColor(getContext(), R.color.color_red))
                    .show();
        }
    }

}
