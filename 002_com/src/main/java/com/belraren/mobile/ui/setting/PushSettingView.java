package com.belraren.mobile.ui.setting;

/**
 * What PushSettingPresenter drives on the notification settings screen. Keys are the
 * PushSettingInfo PUSH constants (0 is the global switch, 1 to 8 the kinds).
 */
public interface PushSettingView {

    void setToggle(int key, boolean enabled);

    void setToggleChecked(int key, boolean checked, boolean enabled);

    void setGlobalToggle(boolean success, boolean enabled);

    void showLoading();

    void hideLoading();

    void showPushOn();

    void showPushOff();

    void showLoadError();
}
