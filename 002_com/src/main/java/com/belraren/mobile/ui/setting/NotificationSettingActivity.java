/*
 * Shows push-notification switches and forwards taps to a PushSettingPresenter, which reports back
 * through the PushSettingView methods implemented here. Each switch is addressed by an integer key
 * from 0 to 8, shared by onClick and the toggleViews map. onResume asks the presenter to recheck
 * the permission state, after which showPushOn reloads the item settings and showPushOff unchecks
 * and disables every switch. The presenter is created in onCreate after the views exist and is
 * disposed in onDestroy. Leaving through either back path sets the same result code.
 */
package com.belraren.mobile.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.notification.NotificationProviders;
import app.notification.PushSettingManager;
import app.util.NavigationUtils;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.shortvideo.R;

import java.util.HashMap;

public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener, PushSettingView {

    public static final int RESULT_SETTING_UPDATED = 0x77d6;
    /**
     * Both constants hold one value, so a caller checking either name matches the result set in
     * onBackPressed.
     */
    public static final int RESULT_SETTING_CHANGED = RESULT_SETTING_UPDATED;
    private final String tag = NotificationSettingActivity.class.getSimpleName();


    private TextView enableStateText;

    private ImageView enablePushToggle;
    private ImageView likePushToggle;
    private ImageView commentPushToggle;
    private ImageView followerPushToggle;
    private ImageView followedPushToggle;
    private ImageView systemRecommendToggle;

    private ImageView followerMessageToggle;
    private ImageView strangerMessageToggle;
    private ImageView officialMessageToggle;

    /**
     * Filled once in initViews and read by setToggle, setToggleChecked and showPushOff; keys
     * absent from it are ignored.
     */
    private HashMap<Integer, ImageView> toggleViews;


    private PushSettingManager dataSource;

    private PushSettingPresenter presenter;

    private void initViews() {
        findViewById(R.id.back)
                .setOnClickListener(this);

        // Tapping the state label opens the system notification settings rather than changing a
        // switch here.
        enableStateText = findViewById(R.id.tv_system_notification_setting_enable_state);
        enableStateText.setOnClickListener(this);
        enablePushToggle = findViewById(R.id.toggle_enable_push);
        enablePushToggle.setOnClickListener(this);

        likePushToggle = findViewById(R.id.toggle_like_push);
        likePushToggle.setOnClickListener(this);

        commentPushToggle = findViewById(R.id.toggle_comment_push);
        commentPushToggle.setOnClickListener(this);

        followedPushToggle = findViewById(R.id.toggle_followed_push);
        followedPushToggle.setOnClickListener(this);

        followerPushToggle = findViewById(R.id.toggle_follower_push);
        followerPushToggle.setOnClickListener(this);

        systemRecommendToggle = findViewById(R.id.toggle_system_recommend_push);
        systemRecommendToggle.setOnClickListener(this);

        followerMessageToggle = findViewById(R.id.toggle_follower_message_push);
        followerMessageToggle.setOnClickListener(this);

        strangerMessageToggle = findViewById(R.id.toggle_stranger_message_push);
        strangerMessageToggle.setOnClickListener(this);

        officialMessageToggle = findViewById(R.id.toggle_official_message_push);
        officialMessageToggle.setOnClickListener(this);

        // Keys 0 to 8 must match the numbers passed to updatePushSetting in onClick. A key that is
        // missing here is ignored by the setters.
        toggleViews = new HashMap<>();
        toggleViews.put(0, enablePushToggle);
        toggleViews.put(1, likePushToggle);
        toggleViews.put(2, commentPushToggle);
        toggleViews.put(3, followedPushToggle);
        toggleViews.put(4, followerPushToggle);
        toggleViews.put(5, systemRecommendToggle);
        toggleViews.put(6, followerMessageToggle);
        toggleViews.put(7, strangerMessageToggle);
        toggleViews.put(8, officialMessageToggle);
    }

    @Override
    public void setToggle(int key, boolean enabled) {
        // An unknown key, such as 9, is skipped silently; only the enabled state changes, not the
        // icon.
        if (this.toggleViews.containsKey(key)) {
            this.toggleViews.get(key).setEnabled(enabled);
        }
    }

    @Override
    public void setToggleChecked(int key, boolean checked, boolean enabled) {
        if (this.toggleViews.containsKey(key)) {
            ImageView toggleView = toggleViews.get(key);
            // checked picks icon_open, otherwise icon_close; the enabled flag then goes through
            // setToggle, which repeats the key check.
            toggleView.setImageResource(checked ? R.drawable.icon_open : R.drawable.icon_close);
            setToggle(key, enabled);
        }
    }

    @Override
    public void setGlobalToggle(boolean success, boolean enabled) {
        // A failed request shows the generic failure message whatever enabled holds.
        if (success) {
            ToastUtils.showCustomShortRes(enabled ? R.string.msg_toggle_notify_enabled : R.string.msg_toggle_notify_closed);
        } else {
            ToastUtils.showCustomShortRes(R.string.request_fail);
        }
    }

    @Override
    public void showLoading() {
        LoadingHud.show();
    }

    @Override
    public void showPushOn() {
        // Only the permitted state reloads the per-item settings; the denied state below clears
        // them locally without asking the presenter.
        this.presenter.loadPushSetting();
        this.enableStateText.setText(this.getResources().getString(R.string.status_notification_state_on));
    }

    @Override
    public void showPushOff() {
        this.enableStateText.setText(this.getResources().getString(R.string.status_notification_state_off));
        // Every key in the map, 0 to 8 here, gets icon_close and is disabled, so no switch can be
        // tapped while notifications are off.
        for (Integer key : this.toggleViews.keySet()) {
            this.setToggleChecked(key, false, false);
        }
    }

    @Override
    public void hideLoading() {
        LoadingHud.hide();
    }

    @Override
    public void showLoadError() {
        ToastUtils.showMessageLonger(this.getResources().getString(R.string.msg_get_setting_status_error));
    }

    @Override
    public void onBackPressed() {
        // The result is set on every back press, whether or not any setting changed.
        setResult(RESULT_SETTING_CHANGED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_system_notification_setting_enable_state:
                NavigationUtils.openNotificationSettings(this);
                break;
            case R.id.toggle_enable_push:
                // Each number here is the key of the same switch in toggleViews, e.g.
                // toggle_like_push is 1 in both places.
                this.presenter.updatePushSetting(0);
                break;
            case R.id.toggle_like_push:
                this.presenter.updatePushSetting(1);
                break;
            case R.id.toggle_comment_push:
                this.presenter.updatePushSetting(2);
                break;
            case R.id.toggle_followed_push:
                this.presenter.updatePushSetting(3);
                break;
            case R.id.toggle_follower_push:
                this.presenter.updatePushSetting(4);
                break;
            case R.id.toggle_system_recommend_push:
                this.presenter.updatePushSetting(5);
                break;
            case R.id.toggle_follower_message_push:
                this.presenter.updatePushSetting(6);
                break;
            case R.id.toggle_stranger_message_push:
                this.presenter.updatePushSetting(7);
                break;
            case R.id.toggle_official_message_push:
                this.presenter.updatePushSetting(8);
                break;
            case R.id.back:
                // Routed through onBackPressed so the title bar back button also sets the result
                // code.
                this.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);

        this.initViews();

        dataSource = NotificationProviders.getPushSettingManager();
        // The presenter is built after initViews, so its callbacks find the toggle map and label
        // already set.
        presenter = new PushSettingPresenter(this, dataSource);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposed after super.onDestroy, ending the presenter's pending work with the activity.
        this.presenter.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the screen opened by
        // openNotificationSettings.
        this.presenter.refreshPermissionState();
    }
}
