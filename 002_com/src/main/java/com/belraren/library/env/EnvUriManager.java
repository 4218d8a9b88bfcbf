/*
 * Chooses which server environment ServerUrls points at, storing the choice as an enum ordinal in
 * CommonPrefs. Outside debug mode every path resolves to PRODUCT, whatever is stored.
 * setUriSetting stores and applies a new choice, and applyUriSetting re-applies the stored one.
 */
package com.belraren.library.env;

import app.config.StorageConfig;
import app.net.ServerUrls;
import app.pref.CommonPrefs;

public class EnvUriManager {
	private static EnvUriManager instance;
	public static final String PREF_URI_SETTING_KEY = "PREF_URI_SETTING";

	private EnvUriManager() {
	}

	public static EnvUriManager getInstance() {
		if (instance == null) {
			synchronized (EnvUriManager.class) {
				if (instance == null) {
					instance = new EnvUriManager();
				}
			}
		}
		return instance;
	}

	public void setUriSetting(EnvUriSetting setting) {
		// A null setting or a non-debug build leaves both the stored value and ServerUrls
		// untouched.
		if (setting != null && StorageConfig.getInstance().isDebugMode()) {
			CommonPrefs.getInstance().putInt(PREF_URI_SETTING_KEY, setting.ordinal());
			ServerUrls.setEnvironment(setting);
		}
	}

	public EnvUriSetting getUriSetting() {
		return EnvUriSetting.getUriSetting();
	}

	public void applyUriSetting() {
		if (StorageConfig.getInstance().isDebugMode()) {
			ServerUrls.setEnvironment(EnvUriSetting.getUriSetting());
		} else {
			ServerUrls.setEnvironment(EnvUriSetting.PRODUCT);
		}
	}

	/**
	 * The code differs from the ordinal: PRODUCT 0, TEST 1, DEV 2. STAGING falls to default and
	 * reports 0, as does every non-debug case.
	 */
	public int getUriSettingCode() {
		if (StorageConfig.getInstance().isDebugMode()) {
			switch (EnvUriSetting.getUriSetting()) {
			case PRODUCT:
				return 0;
			case TEST:
				return 1;
			case DEV:
				return 2;
			default:
				return 0;
			}
		}

		return 0;
	}
}
