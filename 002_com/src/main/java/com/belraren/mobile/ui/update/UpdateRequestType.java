/*
 * Selects which path UpdateChecker.checkUpdate takes, manual or silent.
 */
package com.belraren.mobile.ui.update;

public enum UpdateRequestType {
    /**
     * 手动检查
     */
    MannualCheck,

    /**
     * 自动检查
     */
    Check;
}
