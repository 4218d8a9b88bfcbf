/*
 * Lets the user pick one of four server environments with radio buttons and toggle a floating log
 * window. initViews checks the button for the current setting before attaching the listener, so
 * restoring it does not count as a change. A new check stores the choice in uriSetting and calls
 * onEnvChanged. With nobody logged in, the choice is applied at once and an event is posted.
 * Otherwise a dialog's confirm button signs out first, and the choice is applied only on success,
 * followed by a restart from the splash screen.
 */
package com.belraren.mobile.ui.setting;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.belraren.library.env.EnvUriManager;
import com.belraren.library.env.EnvUriSetting;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.setting.extra.SettingPlaceholder;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.titlebar.SimpleTitleBar;
import com.belraren.shortvideo.R;

import app.network.download.SchedulerTransformers;
import app.log.LogUtils;
import app.repository.SignOutRepository;
import app.util.ConfigManager;
import app.util.NavigationUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class EnvSettingActivity extends BaseActivity {

    private SimpleTitleBar titleBar;

    private RadioGroup radioGroup;

    /**
     * Starts as the current environment and is overwritten on each radio check; applyEnv is the
     * only place it is written to EnvUriManager.
     */
    private EnvUriSetting uriSetting;

    private String tag = EnvSettingActivity.class.getSimpleName();

    private void onEnvChanged() {
        if (UserSession.getInstance().isLoggedIn()) {
            // While logged in, nothing is applied here; if sign-out then fails, uriSetting and the
            // checked button show the new choice while EnvUriManager keeps the previous one.
            new MessageDialog(this).setMessage("環境切換成功, 即將重新啟動")
                    .setConfirmButton(R.string.i_know, v -> {
                        logout();
                    }).show();
        } else {
            applyEnv();
            // Posted on the default EventBus only after the new setting and cleared domain are in
            // place, so subscribers see the new environment.
            EventBus.getDefault().post(new SettingPlaceholder());
        }
    }


    private void bindFloatLogToggle() {
        findViewById(R.id.toggle_float_window_log)
                .setOnClickListener(v -> {
                    LogUtils.toggleFloatWindow();
                });
    }

    private void initViews() {
        titleBar = findViewById(R.id.env_title);
        titleBar.setTitlte(getString(R.string.env_setting));
        titleBar.setLeftLayout(R.layout.layout_title_bar_back);
        findViewById(R.id.title_bar_back).setOnClickListener(v -> {
            finish();
        });

        radioGroup = findViewById(R.id.rg_uri_setting);
        RadioButton selectDev = findViewById(R.id.rb_uri_setting_dev);
        RadioButton selectTest = findViewById(R.id.rb_uri_setting_test);
        RadioButton selectStaging = findViewById(R.id.rb_uri_setting_staging);
        RadioButton selectProduct = findViewById(R.id.rb_uri_setting_product);
        uriSetting = EnvUriManager.getInstance().getUriSetting();
        // A setting equal to none of the four constants leaves every button unchecked.
        if (uriSetting == EnvUriSetting.DEV) {
            selectDev.setChecked(true);
        } else if (uriSetting == EnvUriSetting.TEST) {
            selectTest.setChecked(true);
        } else if (uriSetting == EnvUriSetting.STAGING) {
            selectStaging.setChecked(true);
        } else if (uriSetting == EnvUriSetting.PRODUCT) {
            selectProduct.setChecked(true);
        }

        // Attached after the setChecked calls above, so those initial checks do not reach
        // onEnvChanged.
        radioGroup.setOnCheckedChangeListener(uriCheckListener);
    }

    private RadioGroup.OnCheckedChangeListener uriCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids other than the four environment buttons fall to default and change nothing.
            switch (checkedId) {
                case R.id.rb_uri_setting_dev:
                    uriSetting = EnvUriSetting.DEV;
                    onEnvChanged();
                    break;
                case R.id.rb_uri_setting_test:
                    uriSetting = EnvUriSetting.TEST;
                    onEnvChanged();
                    break;
                case R.id.rb_uri_setting_staging:
                    uriSetting = EnvUriSetting.STAGING;
                    onEnvChanged();
                    break;
                case R.id.rb_uri_setting_product:
                    uriSetting = EnvUriSetting.PRODUCT;
                    onEnvChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void logout() {
        new SignOutRepository()
                .signOut()
                .compose(SchedulerTransformers.observableSchedulers())
                .doFinally(LoadingHud::hide)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoadingHud.show();
                        // Kept in the disposables inherited from BaseActivity so the sign-out
                        // subscription is tracked with the activity.
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(String s_type) {
                        // The environment is applied before finishing and navigating, so the
                        // splash screen starts with the new setting already stored.
                        applyEnv();
                        finish();
                        NavigationUtils.navigateToSplash(
                                EnvSettingActivity.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the environment is left unchanged and the user stays on this
                        // screen; the null check only guards the log message.
                        ToastUtils.showCustomShortRes(R.string.logout_fail);
                        if (e != null) {
                            LogUtils.logWtf(tag, "logout onFailure : " + e.getMessage());
                        }
                    }
                });
    }

    private void applyEnv() {
        EnvUriManager.getInstance().setUriSetting(uriSetting);
        ConfigManager.getInstance().clearDomain();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_env_setting);
        initViews();
        bindFloatLogToggle();
    }
}
