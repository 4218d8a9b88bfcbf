/*
 * Builds the settings screen from activity_setting. Each row opens its page through
 * NavigationUtils, and the logout row runs a sign-out request. That request's subscription is
 * added to disposables, a field the activity inherits. The logout row is shown only while
 * UserSession reports a logged-in user. Its visibility is set once in onCreate and set again
 * whenever a LoginEvent or SettingPlaceholder event arrives on the main thread.
 */
package com.belraren.mobile.ui.setting;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.setting.extra.SettingPlaceholder;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.titlebar.SimpleTitleBar;
import com.belraren.shortvideo.R;

import app.network.download.SchedulerTransformers;
import app.repository.SignOutRepository;
import app.util.NavigationUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings (NavigationUtils.navigateToSettings, from the profile page): notification switches,
 * backend environment, about, and sign-out for a logged-in user.
 */
public class SettingActivity extends BaseActivity {

    private View logoutButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        SimpleTitleBar titleBar = findViewById(R.id.setting_title);
        // The title bar's back button closes the screen.
        titleBar.setLeftBtn(R.drawable.icon_back, v -> finish());

        findViewById(R.id.setting_notification).setOnClickListener(v ->
                NavigationUtils.navigateToNotificationSettingsPage(this));
        findViewById(R.id.setting_env).setOnClickListener(v ->
                NavigationUtils.navigateToEnvSetting(this));
        findViewById(R.id.setting_about).setOnClickListener(v ->
                NavigationUtils.navigateToAbout(this));
        logoutButton = findViewById(R.id.setting_logout);
        logoutButton.setOnClickListener(v -> logout());
        // Sets the starting visibility; later changes come only through the two event handlers.
        updateLogoutVisibility();
    }

    private void updateLogoutVisibility() {
        // GONE rather than INVISIBLE, so the hidden row takes no space.
        logoutButton.setVisibility(UserSession.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /**
     * SignOutRepository clears the session on success; as after EnvSettingActivity's sign-out, the app then
     * restarts from the splash screen, so no screen stays on the signed-out user.
     */
    private void logout() {
        // The HUD is shown in onSubscribe, before the request runs, and doFinally hides it after
        // success, error or disposal.
        new SignOutRepository()
                .signOut()
                .compose(SchedulerTransformers.observableSchedulers())
                .doFinally(LoadingHud::hide)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoadingHud.show();
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // The settings screen is finished before the splash screen is started.
                        finish();
                        NavigationUtils.navigateToSplash(SettingActivity.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen and the logout row stay as they were, so the user
                        // can try again.
                        ToastUtils.showCustomShortRes(R.string.logout_fail);
                    }
                });
    }

    /**
     * Runs on the main thread because it changes a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginChanged(LoginEvent event) {
        updateLogoutVisibility();
    }

    /**
     * An environment switch re-reads the login state, because the session may differ on the new
     * backend.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvChanged(SettingPlaceholder event) {
        updateLogoutVisibility();
    }
}
