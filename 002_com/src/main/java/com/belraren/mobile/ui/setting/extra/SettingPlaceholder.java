package com.belraren.mobile.ui.setting.extra;

/**
 * EventBus event posted when the backend environment was switched without a sign-out.
 */
public class SettingPlaceholder {
}
