/*
 * Keeps a few boolean app settings in static fields backed by CommonPrefs. loadSettings reads them
 * in, defaulting to true when a key is absent. Each setter updates its field and writes through,
 * while getters read only the fields, so before loadSettings they return false. The ads flag comes
 * from a stored timestamp and is on only when that timestamp falls today. toggleFirstStart sets
 * the first-start flag, which isLegacyVersion reads.
 */
package app.util;

import com.belraren.mobile.widgets.ads.AdsPreferences;

import app.pref.CommonPrefs;
import app.log.DateUtils;
import app.log.StringUtils;
import app.log.PackageUtils;
import app.config.StorageConfig;

public class AppSettings {
    private static final String firstStartKey = "preference_first_start";
    private static final String DYNAMIC_PIC_KEY = "dynamic_pic";
    private static final String COMMENT_BARRAGE_KEY = "comment_barrage";

    private static boolean firstStart = false;

    public static void loadSettings() {
        dynamicPic = CommonPrefs.getInstance().getBoolean(DYNAMIC_PIC_KEY, true);
        commentBarrage = CommonPrefs.getInstance().getBoolean(COMMENT_BARRAGE_KEY, true);
        saveToCamera = CommonPrefs.getInstance().getBoolean("pref_save_to_camera_key", true);
        loadAdsTime();
    }

    public static void setDynamicPic(boolean value) {
        dynamicPic = value;
        CommonPrefs.getInstance().putBoolean(DYNAMIC_PIC_KEY, value);
    }
    public static void setCommentBarrage(boolean value) {
        commentBarrage = value;
        CommonPrefs.getInstance().putBoolean(COMMENT_BARRAGE_KEY, value);
    }


    public static void setSaveToCamera(boolean value) {
        saveToCamera = value;
        CommonPrefs.getInstance().putBoolean("pref_save_to_camera_key", value);
    }
    public static boolean getDynamicPic() {
        return dynamicPic;
    }
    public static void setCommentBarrageEnabled(boolean value) {
        setCommentBarrage(value);
    }

    public static boolean isCommentBarrageEnabled() {
        return getCommentBarrage();
    }

    public static boolean getCommentBarrage() {
        return commentBarrage;
    }
    public static boolean isAdsActive() {
        return adsActive;
    }
    public static boolean getSaveToCamera() {
        return saveToCamera;
    }
    // True on first start when the version name without its last part is "1.3.1"
    public static boolean isLegacyVersion() {
        if (!isFirstStart()) {
            return false;
        }
        String curVersion = PackageUtils.getVersionName(StorageConfig.getInstance().getContext());
        if (StringUtils.isEmpty(curVersion) || curVersion.lastIndexOf(".") == -1) {
            return false;
        }
        String old = curVersion.substring(0, curVersion.lastIndexOf("."));
        return old.equals("1.3.1");
    }
    /**
     * Writes the timestamp only while the flag is off, so repeated calls on the same day do
     * nothing until loadAdsTime clears the flag.
     */
    public static void recordAdsTime() {
        if (!isAdsActive()) {
            CommonPrefs.getInstance().putLong("pref_ads_time", System.currentTimeMillis());
            AdsPreferences.getInstance().refresh();
            adsActive = true;
        }
    }
    /**
     * The presence of the key, not its stored value, marks a previous start: the first call ever
     * stores true and sets the flag, and every later call, including a second one in the same run,
     * stores false and clears it.
     */
    public static void toggleFirstStart() {
        if (!CommonPrefs.getInstance().contains(firstStartKey)) {
            CommonPrefs.getInstance().putBoolean(firstStartKey, true);
            firstStart = true;
        } else {
            CommonPrefs.getInstance().putBoolean(firstStartKey, false);
            firstStart = false;
        }
    }

    public static boolean isFirstStart() {
        return firstStart;
    }
    public static void loadAdsTime() {
        if (CommonPrefs.getInstance().contains("pref_ads_time")) {
            if (DateUtils.isToday(CommonPrefs.getInstance().getLong("pref_ads_time"))) {
                adsActive = true;
            } else {
                adsActive = false;
            }
        } else {
            adsActive = false;
        }
    }

    private static boolean dynamicPic;
    private static boolean commentBarrage;
    private static boolean saveToCamera;
    private static boolean adsActive = false;
}
