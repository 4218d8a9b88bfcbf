/*
 * Asks the server for the latest version of this app's package and shows upgrade dialogs; it is a
 * lazily created singleton. checkUpdate picks one of two paths. The manual path shows a loading
 * HUD, saves the query time and gives visible feedback on each outcome. The silent path only logs
 * failures, shows a non-cancellable dialog for forced upgrades, and shows the optional dialog only
 * when the last cancel was more than a day ago. Both paths store the server's is_upgrade flag
 * through UpdatePreferences. Cancelling the optional dialog saves the cancel time that
 * shouldShowUpdate reads.
 */
package com.belraren.mobile.ui.update;

import android.app.Activity;

import com.belraren.mobile.model.version.LatestVersionInfo;
import com.belraren.mobile.ui.setting.SettingApi;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.log.LogUtils;
import app.log.PackageUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.net.observer.GeneralDataObserver;
import app.util.CommonUtils;
import app.util.NavigationUtils;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * 包装版本管理的检查更新
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";

    private static final long INTERVAL_LONG = 302400000L;
    private static final long INTERVAL_MEDIUM = 86400000 * 3L;
    /**
     * 86400000 ms is 24 hours, the gap shouldShowUpdate requires since the last cancel.
     */
    private static final long INTERVAL_DAY = 86400000 * 1L;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile UpdateChecker instance;

    private UpdateChecker() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    private boolean shouldShowUpdate() {
        final long appFirstStartTime = UpdatePreferences.getInstance().getAppFirstStartTime();
        final long lastQueryTime = UpdatePreferences.getInstance().getLastQueryVersionTime();
        final long lastCancelTime = UpdatePreferences.getInstance().getLastCancelVersionTime();
        final long now = System.currentTimeMillis();

        Math.abs(now - appFirstStartTime);
        Math.abs(now - lastQueryTime);
        // The result depends only on the stored cancel time. A user who never cancelled has 0
        // stored, so the gap is huge and the method returns true. Example: a cancel at 10:00 and a
        // check at 09:00 the next day gives 23 h, so it returns false.
        return Math.abs(now - lastCancelTime) > INTERVAL_DAY;
    }

    /**
     * Returns without any feedback if the package name is empty or the activity is null.
     */
    private void checkUpdateManually(final UpdateRequestType requestType, final Activity activity) {
        String pkgName = PackageUtils.getPackageName(StorageConfig.getInstance().getContext());
        if (!StringUtils.isEmpty(pkgName)) {
            if (activity == null) {
                return;
            }
            // The HUD is dismissed in each of the three outcomes: handleValue, notifyError and
            // onFailure.
            LoadingHud.show();
            RetrofitClient.getRetrofit().create(SettingApi.class).getLatestVersion(pkgName)
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(new GeneralDataObserver<LatestVersionInfo>() {

                        @Override
                        public void onSubscribe(Disposable b) {

                        }

                        @Override
                        public void handleValue(LatestVersionInfo data) {
                            LoadingHud.dismiss();
                            // The query time is saved on every response, including a null one,
                            // before the data is checked.
                            UpdatePreferences.getInstance().saveLastQueryVersionTime();
                            if (data != null) {
                                // The force flag is stored even when there is no new version, so
                                // it always mirrors the server's latest answer.
                                UpdatePreferences.getInstance().setForceUpdate(data.is_upgrade);
                                if (data.has_new) {
                                    final String title = StorageConfig.getInstance().getContext().getString(
                                            R.string.upgrade_prompt, data.getCurrentVersion());
                                    final String desc = StorageConfig.getInstance().getContext()
                                            .getString(R.string.update_info, data.getVersionMemo());
                                    showUpdateDialog(activity, title, desc);
                                } else {
                                    // The response can arrive after the activity has finished, so
                                    // the check must come before the dialog is built.
                                    if (!CommonUtils.isActivityAlive(activity)) {
                                        return;
                                    }
                                    new MessageDialog(activity)
                                            .setTitleAndMessageRes(R.string.already_latest_version1,
                                                    R.string.already_latest_version2)
                                            .setConfirmButton(R.string.confirm, null)
                                            .show();
                                }
                            } else {
                                // A null body counts as a failure: it is logged and the user sees
                                // the failure toast.
                                LogUtils.logWtf(TAG, "data == null");
                                ToastUtils.showCustomShortRes(R.string.request_fail);
                            }
                        }

                        @Override
                        public void notifyError(String error) {
                            ToastUtils.showCustomShortRes(R.string.request_fail);
                            LoadingHud.dismiss();
                            LogUtils.logWtf(TAG, "checkUpdate : " + error);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            ToastUtils.showCustomShortRes(R.string.request_fail);
                            LoadingHud.dismiss();
                            if (t != null) {
                                LogUtils.logWtf(TAG, "checkUpdate onFailure : " + t.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Dispatches on the request type. A null requestType throws NullPointerException from the
     * switch.
     */
    public void checkUpdate(final UpdateRequestType requestType, final Activity activity) {
        switch (requestType) {
            case Check:
                checkUpdateSilently(activity);
                break;
            case MannualCheck:
                checkUpdateManually(requestType, activity);
                break;
        }
    }

    /**
     * Silent path with no HUD and no toasts; errors are only logged. It is public, so it can also
     * be called directly instead of through checkUpdate.
     */
    public void checkUpdateSilently(final Activity activity) {
        String pkgName = PackageUtils.getPackageName(StorageConfig.getInstance().getContext());
        if (!StringUtils.isEmpty(pkgName)) {
            if (activity == null) {
                return;
            }
            RetrofitClient.getRetrofit().create(SettingApi.class).getLatestVersion(pkgName)
                    .compose(SchedulerTransformers.singleSchedulers())
                    .subscribe(new GeneralDataObserver<LatestVersionInfo>() {

                        @Override
                        public void onSubscribe(Disposable b) {

                        }

                        @Override
                        public void handleValue(LatestVersionInfo data) {
                            if (data != null) {
                                // Both strings are built before has_new is checked, because either
                                // dialog below uses them.
                                final String title = StorageConfig.getInstance().getContext().getString(
                                        R.string.upgrade_prompt, data.getCurrentVersion());
                                final String desc = StorageConfig.getInstance().getContext()
                                        .getString(R.string.update_info, data.getVersionMemo());
                                UpdatePreferences.getInstance().setForceUpdate(data.is_upgrade);
                                // The forced case (has_new with is_upgrade) skips the one-day
                                // rule. Its dialog has only an Update button and is set with
                                // allowCancel(false) and setDismissOnButtonClick(false).
                                if (data.has_new && data.is_upgrade) {
                                    if (!CommonUtils.isActivityAlive(activity)) {
                                        return;
                                    }
                                    new MessageDialog(activity)
                                            .setTitleAndMessage(title, desc)
                                            .setConfirmButton(R.string.update, v -> {
                                                // The activity is passed on only through a
                                                // WeakReference.
                                                final WeakReference<Activity> weakReference = new WeakReference<>(
                                                        activity);
                                                NavigationUtils
                                                        .openAppStoreMarket(StorageConfig.getInstance()
                                                                .getContext()
                                                                .getPackageName(), weakReference);
                                            })
                                            .allowCancel(false)
                                            .setDismissOnButtonClick(false)
                                            .show();
                                } else if (data.has_new && shouldShowUpdate()) {

                                    showUpdateDialog(activity, title, desc);
                                }
                            } else {
                                LogUtils.logWtf(TAG, "data == null");
                            }
                        }

                        @Override
                        public void notifyError(String error) {
                            LogUtils.logWtf(TAG, "checkUpdate : " + error);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (t != null) {
                                LogUtils.logWtf(TAG, "checkUpdate onFailure : " + t.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Shared by both paths. Cancel saves the cancel time, which holds back the silent path's
     * optional dialog for a day but has no effect on the manual path. Update opens the store page
     * for this package.
     */
    private void showUpdateDialog(final Activity activity, final String title, final String desc) {
        if (!CommonUtils.isActivityAlive(activity)) {
            return;
        }
        new MessageDialog(activity)
                .setTitleAndMessage(title, desc)
                .setCancelAndConfirm(
                        R.string.cancel,
                        view -> UpdatePreferences.getInstance().saveLastCancelVersionTime(),
                        R.string.update,
                        v -> {
                            final WeakReference<Activity> weakReference = new WeakReference<>(activity);
                            NavigationUtils.openAppStoreMarket(StorageConfig.getInstance().getContext()
                                    .getPackageName(), weakReference);
                        })
                .applyConfirmTextColorSelector()
                .show();
    }

    /**
     * Writes only when the stored value is 0 or less (missing reads as 0), so later calls keep the
     * first launch time.
     */
    public void recordFirstStart() {
        if (UpdatePreferences.getInstance().getAppFirstStartTime() <= 0) {
            UpdatePreferences.getInstance().saveAppFirstStartTime();
        }
    }
}
