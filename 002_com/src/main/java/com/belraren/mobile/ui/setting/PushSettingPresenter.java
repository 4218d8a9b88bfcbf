/*
 * Sits between PushSettingView and PushSettingManager, with the manager holding the local on/off
 * state for each key. loadPushSetting fetches the server state, merges it into the manager, and
 * then repaints every toggle from the manager. updatePushSetting sends the opposite of one stored
 * value and repaints that toggle from the manager once the answer arrives. Both requests add their
 * Disposable to one CompositeDisposable, which dispose() ends. After dispose(), RxJava disposes
 * any later request's subscription as soon as it is added.
 */
package com.belraren.mobile.ui.setting;

import com.belraren.mobile.model.personal.PushSettingInfo;

import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.notification.PushSettingManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Loads the push settings from the server into the local copy and the toggles, and sends a
 * toggled setting to the server, keeping the local copy in step.
 */
public class PushSettingPresenter {

    /**
     * FIRST_KIND and LAST_KIND bound the toggle loop. Every int between them, both ends included,
     * is treated as a key, so the keys must be contiguous.
     */
    private static final int FIRST_KIND = PushSettingInfo.PUSH;
    private static final int LAST_KIND = PushSettingInfo.PUSH_OFFICIAL_MESSAGE;

    private final PushSettingView view;
    private final PushSettingManager manager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public PushSettingPresenter(PushSettingView view, PushSettingManager manager) {
        this.view = view;
        this.manager = manager;
    }

    /**
     * Shows whether the system lets the app post notifications; when it does, the view asks for
     * the settings through loadPushSetting.
     */
    public void refreshPermissionState() {
        if (manager.isSystemNotificationEnabled()) {
            view.showPushOn();
        } else {
            view.showPushOff();
        }
    }

    public void loadPushSetting() {
        view.showLoading();
        manager.fetchPushSettings()
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<PushSettingInfo>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(PushSettingInfo info) {
                        view.hideLoading();
                        // If info or push_setting is null, the sync is skipped and the toggles
                        // show whatever the manager already held.
                        if (info != null && info.push_setting != null) {
                            manager.syncFromServer(info.push_setting);
                        }
                        showToggles();
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        onLoadFailed();
                    }

                    @Override
                    public void notifyError(String message) {
                        onLoadFailed();
                    }
                });
    }

    /**
     * A failed load still repaints the toggles from the local copy, so the screen stays usable
     * next to the error.
     */
    private void onLoadFailed() {
        view.hideLoading();
        view.showLoadError();
        showToggles();
    }

    private void showToggles() {
        for (int key = FIRST_KIND; key <= LAST_KIND; key++) {
            // The last argument true re-enables each toggle, undoing any disable left by
            // updatePushSetting.
            view.setToggleChecked(key, manager.isPushEnabled(key), true);
        }
    }

    /**
     * Flips the setting of the given key on the server; the toggle is disabled until the answer
     * comes, then shows the stored state.
     */
    public void updatePushSetting(final int key) {
        // The new value is the inverse of the stored state, not of what the toggle shows. Stored
        // true sends false.
        final boolean enabled = !manager.isPushEnabled(key);
        // Disabling the toggle keeps a second tap from sending another flip before this one is
        // answered.
        view.setToggle(key, false);
        manager.updatePushSetting(key, enabled)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(Object data) {
                        done(true);
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        done(false);
                    }

                    @Override
                    public void notifyError(String message) {
                        done(false);
                    }

                    private void done(boolean success) {
                        // Only the global key also hears whether the request succeeded.
                        if (key == PushSettingInfo.PUSH) {
                            view.setGlobalToggle(success, manager.isPushEnabled(key));
                        }
                        // The toggle reads the manager again instead of using enabled, so after
                        // success or failure it shows exactly what the manager holds.
                        view.setToggleChecked(key, manager.isPushEnabled(key), true);
                    }
                });
    }

    public void dispose() {
        disposables.dispose();
    }
}
