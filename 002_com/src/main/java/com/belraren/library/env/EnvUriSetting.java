/*
 * Lists the server environments and resolves the active one from the stored ordinal.
 */
package com.belraren.library.env;

import app.config.StorageConfig;
import app.pref.CommonPrefs;

public enum EnvUriSetting {
	DEV, PRODUCT, TEST, STAGING;

	public static EnvUriSetting getUriSetting() {
		if (!StorageConfig.getInstance().isDebugMode()) {
			return PRODUCT;
		}
		// The ordinal is stored, so reordering constants remaps saved choices; stored 2 means
		// TEST.
		int uriSettingCode = CommonPrefs.getInstance().getIntWithDefault(EnvUriManager.PREF_URI_SETTING_KEY, -1);
		if (uriSettingCode <= -1 || uriSettingCode >= values().length) {
			return PRODUCT;
		}
		return values()[uriSettingCode];
	}
}
