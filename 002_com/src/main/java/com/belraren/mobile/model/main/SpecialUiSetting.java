package com.belraren.mobile.model.main;

/**
 * app 首页特殊UI 配置.
 */
public class SpecialUiSetting {
    /**
     * A plain string field, null when it has not been assigned.
     */
    public String type;
}
