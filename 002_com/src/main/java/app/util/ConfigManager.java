/*
 * Holds the server system configuration, parsed from a JSON string kept in CommonPrefs, and
 * answers feature, URL and limit queries from it. When a section is missing, the getters fall back
 * to empty strings, null, zero, false or fixed defaults. saveConfig stores new JSON and reloads
 * it; when the task ENABLED or REWARD_FLAG value changes, a TaskConfigChangedEvent is posted on
 * the default EventBus after reparsing. The hasSystemConfig and hasTaskConfig flags record which
 * sections were present and gate most getters. init pushes the stored API domain and the share
 * URLs into ServerUrls.
 */
package app.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.model.main.SystemConfig;
import com.belraren.mobile.ui.video.TaskConfigChangedEvent;

import app.log.StringUtils;
import app.net.ServerUrls;
import app.pref.CommonPrefs;

import org.greenrobot.eventbus.EventBus;

public class ConfigManager {
    /**
     * Eager singleton: the constructor calls loadConfig during class initialization, so the first
     * touch of this class reads CommonPrefs.
     */
    private static ConfigManager INSTANCE = new ConfigManager();
    /**
     * Static and shared by all callers; stays null until a non-empty stored string has been
     * parsed.
     */
    private static SystemConfig config;
    private static final String URL_CONFIG_KEY = "url_config";
    private static final String DOMAIN_KEY = "domain";
    private static final int DEFAULT_MAIN_TAB_EFFECT_SECONDS = 60;
    private static final int DEFAULT_TOP_HINT_SECONDS = 5;
    /**
     * When true, checkTaskEnabled reports false, and isRewardBit1/8/16Enabled then return this
     * value instead of reading REWARD_FLAG.
     */
    private boolean fallbackTaskEnabled = false;
    /**
     * True only when the parsed config has both system_config and its TASK section; getters use it
     * as a null guard before reading TASK.
     */
    private boolean hasTaskConfig;
    private boolean hasSystemConfig;
    /**
     * Single-bit masks tested against TASK.REWARD_FLAG by hasFlag.
     */
    public static final int FLAG_BIT_1 = 1;
    public static final int FLAG_BIT_2 = 2;
    public static final int FLAG_BIT_4 = 4;
    public static final int FLAG_BIT_8 = 8;
    public static final int FLAG_BIT_16 = 16;

    private ConfigManager() {
        loadConfig();
    }

    /**
     * With empty data nothing is reparsed, so the previous config and both flags stay as they
     * were. When parsing throws, config is replaced by a new empty SystemConfig.
     */
    private void parseConfig(String data) {
        if (!StringUtils.isEmpty(data)) {
            try {
                config = JSON.parseObject(data, SystemConfig.class);
            } catch (Exception e) {
                config = new SystemConfig();
            }
            // Both flags are cleared before being recomputed, so a new config without a section
            // turns the matching flag off.
            hasSystemConfig = false;
            hasTaskConfig = false;
        }
        if (config != null && config.system_config != null) {
            hasSystemConfig = true;
            if (config.system_config.TASK != null) {
                hasTaskConfig = true;
            }
        }
    }

    /**
     * Compares the current isTaskEnabled and REWARD_FLAG with those in the new JSON. The current
     * side goes through the version gate in checkTaskEnabled, while the new side reads
     * TASK.ENABLED directly. Unparseable or empty data counts as false and 0.
     */
    private boolean isConfigChanged(String data) {
        boolean taskEnabled = isTaskEnabled();
        int rewardFlags = getRewardFlag();

        boolean taskEnabled2 = false;
        int rewardFlags2 = 0;
        if (!StringUtils.isEmpty(data)) {
            SystemConfig config2;
            try {
                config2 = JSON.parseObject(data, SystemConfig.class);
            } catch (Exception e) {
                config2 = null;
            }
            if (config2 != null && config2.system_config != null && config2.system_config.TASK != null) {
                taskEnabled2 = config2.system_config.TASK.ENABLED;
                rewardFlags2 = config2.system_config.TASK.REWARD_FLAG;
            }
        }
        // Example: current enabled with flags 3, new enabled with flags 1, gives true.
        return taskEnabled != taskEnabled2 || rewardFlags != rewardFlags2;
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called once at start, after the environment URLs are set: the stored domain and the stored
     * config's share URLs override them.
     */
    public void init() {
        refreshDomain();
        applyShareSettings();
    }

    private int getRewardFlag() {
        if (config != null && config.system_config != null && config.system_config.TASK != null) {
            return config.system_config.TASK.REWARD_FLAG;
        }
        return 0;
    }

    /**
     * On the first load the data is only parsed. On later loads the change check must run before
     * parseConfig, because it reads the old config.
     */
    private void loadConfig() {
        String data = CommonPrefs.getInstance().getStringOrEmpty(URL_CONFIG_KEY);
        if (config == null) {
            parseConfig(data);
        } else {
            // notify listeners only when the task settings differ from the stored ones
            if (isConfigChanged(data)) {
                parseConfig(data);
                // Posted after parsing, so subscribers that query this manager already see the new
                // values.
                EventBus.getDefault().post(new TaskConfigChangedEvent());
            } else {
                parseConfig(data);
            }
        }
    }

    public int getObbMainVersion() {
        if (config != null
                && config.system_config != null
                && config.system_config.ANDROID_OBB_SETTING != null) {
            return config.system_config.ANDROID_OBB_SETTING.MAIN_VERSION;
        }
        return -1;
    }

    /**
     * The TASK-based string getters return "" without a TASK section; otherwise they return the
     * parsed field as it is.
     */
    public String getRewardUrl() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.REWARD_URL;
        }
        return result;
    }

    /**
     * Returns null, not "", when no system config is loaded.
     */
    public String getShareDomain() {
        return config != null && config.system_config != null ? config.system_config.SHARE_DOMAIN : null;
    }

    public String getBonusEventUrl() {
        String result = "";
        if (isBonusEventEnabled()) {
            result = config.system_config.TASK.BONUS_EVENT.URL;
        }
        return result;
    }

    public String getBonusEventWording() {
        String result = "";
        if (isBonusEventEnabled()) {
            result = config.system_config.TASK.BONUS_EVENT.WORDING;
        }
        return result;
    }

    /**
     * The assignment inside the condition stores STARLIGHT_INCOME in result; the body only runs
     * when that value was null. The result is therefore the field or null.
     */
    public String getStarlightIncome() {
        String result = null;
        if (hasSystemConfig
                && config.system_config.TASK != null
                && (result = config.system_config.TASK.STARLIGHT_INCOME) == null) {
            result = null;
        }
        return result;
    }

    public String getStarlightIncomeSupporter() {
        String result = null;
        if (hasSystemConfig && config.system_config.TASK != null) {
            result = config.system_config.TASK.STARLIGHT_INCOME_SUPPORTER;
        }
        return result;
    }

    public String getLotteryEventUrl() {
        String result = "";
        if (isLotteryEventEnabled()) {
            result = config.system_config.TASK.LOTTERY_EVENT.URL;
        }
        return result;
    }

    /**
     * Null when TASK or its TASK_MIN_VERSION block is absent; checkTaskEnabled treats that as no
     * version limit.
     */
    public String getTaskMinVersion() {
        String result = null;
        if (hasSystemConfig
                && config.system_config.TASK != null
                && config.system_config.TASK.TASK_MIN_VERSION != null) {
            result = config.system_config.TASK.TASK_MIN_VERSION.ANDROID;
        }
        return result;
    }

    public String getTreasureChestStage() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.TREASURE_CHEST_STAGE;
        }
        return result;
    }

    public String getUpdateMessageContent1() {
        String result = null;
        if (hasSystemConfig
                && config.system_config.TASK != null
                && config.system_config.TASK.TASK_MIN_VERSION != null) {
            result = config.system_config.TASK.TASK_MIN_VERSION.UPDATE_MESSAGE_CONTENT_1;
        }
        return result;
    }
    public String getUpdateMessageContent2() {
        String result = null;
        if (hasSystemConfig
                && config.system_config.TASK != null
                && config.system_config.TASK.TASK_MIN_VERSION != null) {
            result = config.system_config.TASK.TASK_MIN_VERSION.UPDATE_MESSAGE_CONTENT_2;
        }
        return result;
    }
    public String getUpdateMessageTitle() {
        String result = null;
        if (hasSystemConfig
                && config.system_config.TASK != null
                && config.system_config.TASK.TASK_MIN_VERSION != null) {
            result = config.system_config.TASK.TASK_MIN_VERSION.UPDATE_MESSAGE_TITLE;
        }
        return result;
    }



    /**
     * The default of 5 applies only when config or system_config is null; a loaded config supplies
     * its field value as is, even 0.
     */
    public int getTopHintDisplaySec() {
        int result = DEFAULT_TOP_HINT_SECONDS;
        if (config != null && config.system_config != null) {
            result = config.system_config.TOP_HINT_DISPLAY_SEC;
        }
        return result;
    }
    public int getTopicFaceuInfoEffectSecond() {
        int result = 0;
        if (hasSystemConfig) {
            result = config.system_config.TOPIC_FACEU_INFO_EFFECT_SECOND;
        }
        return result;
    }

    public String getWalletUrl() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.WALLET_URL;
        }
        return result;
    }

    public String getWithdrawTip() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.WITHDRAW_TIP;
        }
        return result;
    }

    /**
     * Re-applies the persisted domain and location through saveDomain, which also pushes the
     * domain into ServerUrls. With no stored domain, ServerUrls keeps its current API URL.
     */
    public void refreshDomain() {
        String domain = CommonPrefs.getInstance().getStringOrEmpty(DOMAIN_KEY);
        String local = CommonPrefs.getInstance().getStringOrEmpty("Location");
        if (!StringUtils.isEmpty(domain)) {
            saveDomain(domain, local);
        }
    }

    public boolean isHairDiscolor() {
        boolean result = false;
        if (config != null && config.system_config != null && config.system_config.LAB != null) {
            result = config.system_config.LAB.HAIR_DISCOLOR;
        }
        return result;
    }

    public boolean isRocketSystemEnabled() {
        boolean result = false;
        if (config != null && config.system_config != null) {
            result = config.system_config.ENABLE_ROCKET_SYSTEM;
        }
        return result;
    }

    /**
     * Unlike the bit 1, 8 and 16 getters, this one defaults to false rather than
     * fallbackTaskEnabled.
     */
    public boolean isRewardBit2Enabled() {
        boolean result = false;
        if (hasTaskConfig && isTaskEnabled()) {
            result = hasFlag(config.system_config.TASK.REWARD_FLAG, FLAG_BIT_2);
        }
        return result;
    }

    public boolean isNotificationPromote() {
        boolean result = false;
        if (hasTaskConfig) {
            result = config.system_config.TASK.NOTIFICATION_PROMOTE;
        }
        return result;
    }

    public boolean isRewardBit1Enabled() {
        // The flag bit is read only when the task feature is enabled; otherwise the method returns
        // fallbackTaskEnabled.
        boolean result = fallbackTaskEnabled;
        if (hasTaskConfig && isTaskEnabled()) {
            result = hasFlag(config.system_config.TASK.REWARD_FLAG, FLAG_BIT_1);
        }
        return result;
    }

    /**
     * Requires both the TASK section and a BONUS_EVENT block; getBonusEventUrl and
     * getBonusEventWording return "" unless this is true.
     */
    public boolean isBonusEventEnabled() {
        boolean result = false;
        if (hasTaskConfig && config.system_config.TASK.BONUS_EVENT != null) {
            result = config.system_config.TASK.BONUS_EVENT.ENABLED;
        }
        return result;
    }
    public boolean isTaskEnabled() {
        return checkTaskEnabled(false);
    }

    public boolean isLotteryEventEnabled() {
        boolean result = false;
        if (hasTaskConfig && config.system_config.TASK.LOTTERY_EVENT != null) {
            result = config.system_config.TASK.LOTTERY_EVENT.ENABLED;
        }
        return result;
    }

    /**
     * The string is written first because loadConfig reads it back from CommonPrefs rather than
     * taking it as a parameter.
     */
    public void saveConfig(String data) {
        CommonPrefs.getInstance().putString(URL_CONFIG_KEY, data);
        loadConfig();
    }

    public boolean isTwentyEightSignInEnabled() {
        boolean result = false;
        if (hasTaskConfig && config.system_config.TASK.TWENTY_EIGHT_SIGNIN_EVENT != null) {
            result = config.system_config.TASK.TWENTY_EIGHT_SIGNIN_EVENT.ENABLE;
        }
        return result;
    }

    public boolean isRewardBit16Enabled() {
        boolean result = fallbackTaskEnabled;
        if (hasTaskConfig && isTaskEnabled()) {
            result = hasFlag(config.system_config.TASK.REWARD_FLAG, FLAG_BIT_16);
        }
        return result;
    }

    public boolean isRewardBit8Enabled() {
        boolean result = fallbackTaskEnabled;
        if (hasTaskConfig && isTaskEnabled()) {
            result = hasFlag(config.system_config.TASK.REWARD_FLAG, FLAG_BIT_8);
        }
        return result;
    }
    public String getBindMobileAward() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.BIND_MOBILE_AWARD;
        }
        return result;
    }
    /**
     * Does nothing until a system config is loaded. Share URLs are passed as parsed, and the
     * custom URL is set only when a GEOGRAPHY block exists.
     */
    public void applyShareSettings() {
        if (!hasSystemConfig) {
            return;
        }
        ServerUrls.setShareVideoUrl(config.system_config.SHARE_URL);
        ServerUrls.setShareUserUrl(config.system_config.SHARE_USER_PAGE);

        if (config != null && config.system_config != null &&  config.system_config.GEOGRAPHY != null) {
            ServerUrls.setCustomUrl(config.system_config.GEOGRAPHY.HOST);
        }
    }
    public String getClubTitleColor() {
        String result = null;
        if (config != null && config.system_config != null && !StringUtils.isEmpty(config.system_config.CLUB_TITLE_COLOR)) {
            result = config.system_config.CLUB_TITLE_COLOR;
        }
        return result;
    }

    /**
     * Defaults to true when no system config is loaded.
     */
    public boolean isEditMenuUnrestricted() {
        boolean result = true;
        if (hasSystemConfig) {
            result = config.system_config.COMMENT_ENABLE_COPY_PASTE;
        }
        return result;
    }

    /**
     * Gated on hasTaskConfig even though the value is read from system_config itself, so it is
     * null whenever TASK is absent.
     */
    public String getCommunitySpecificationPage() {
        String result = null;
        if (hasTaskConfig) {
            result = config.system_config.COMMUNITY_SPECIFICATION_PAGE;
        }
        return result;
    }

    public String getDetailUrl() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.DETAIL_URL;
        }
        return result;
    }
    public String getDrawCashRecordUrl() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.DRAW_CASH_RECORD_URL;
        }
        return result;
    }

    public String getDrawCashUrl() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.DRAW_CASH_URL;
        }
        return result;
    }

    public int getTopicFaceuIconEffectSecond() {
        int result = 0;
        if (hasSystemConfig) {
            result = config.system_config.TOPIC_FACEU_ICON_EFFECT_SECOND;
        }
        return result;
    }

    public boolean isSkipGenderEnabled() {
        boolean result = false;
        if (hasSystemConfig) {
            result = config.system_config.ENABLE_SKIP_GENDER;
        }
        return result;
    }

    public String getH5Domain() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.H5_DOMAIN;
        }
        return result;
    }
    public String getInviteUrl() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.INVITE_URL;
        }
        return result;
    }
    public String getAddInviterAward() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.ADD_INVITER_AWARD;
        }
        return result;
    }
    public String getInviteTip() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.INVITE_TIP;
        }
        return result;
    }

    public String getAddInviterUrl() {
        String result = "";
        if (hasTaskConfig) {
            result = config.system_config.TASK.ADD_INVITER_URL;
        }
        return result;
    }



    public int getMaxDailyVideoDurationGold() {
        int result = 0;
        if (hasTaskConfig) {
            result = config.system_config.TASK.MAX_DAILY_VIDEO_DURATION_GOLD;
        }
        return result;
    }
    public int getMaxEnvelopeNtd() {
        int result = 0;
        if (hasTaskConfig) {
            result = config.system_config.TASK.MAX_ENVELOPE_NTD;
        }
        return result;
    }

    public int getRecordDuration() {
        int result = 0;
        if (hasSystemConfig) {
            result = config.system_config.MAX_RECORD_DURATION;
        }
        return result;
    }

    public String getMessageNamespace() {
        String result = "";
        if (config != null && config.system_config != null && config.system_config.MSG_TUBE != null) {
            result = config.system_config.MSG_TUBE.NAMESPACE;
        }
        return result;
    }

    public String getMessagePath() {
        String result = "";
        if (config != null && config.system_config != null && config.system_config.MSG_TUBE != null) {
            result = config.system_config.MSG_TUBE.PATH;
        }
        return result;
    }

    public String getMessageHostUrl() {
        String result = "";
        if (config != null && config.system_config != null && config.system_config.MSG_TUBE != null) {
            result = config.system_config.MSG_TUBE.HOST_URL;
        }
        return result;
    }

    /**
     * As with the top-hint getter, 60 applies only when config or system_config is null.
     */
    public int getMainTabEffectSecond() {
        int result = DEFAULT_MAIN_TAB_EFFECT_SECONDS;
        if (config != null && config.system_config != null) {
            result = config.system_config.MAIN_TAB_EFFECT_SECOND;
        }
        return result;
    }

    public String getObbDownloadUrl() {
        String result = "";
        if (config != null
                && config.system_config != null
                && config.system_config.ANDROID_OBB_SETTING != null) {
            result = config.system_config.ANDROID_OBB_SETTING.DOWNLOAD_URL;
        }
        return result;
    }

    public String getObbCrc() {
        String result = "";
        if (config != null
                && config.system_config != null
                && config.system_config.ANDROID_OBB_SETTING != null) {
            result = config.system_config.ANDROID_OBB_SETTING.CRC;
        }
        return result;
    }

    public boolean checkTaskEnabled(boolean considerVersion) {
        if (!hasTaskConfig || fallbackTaskEnabled) {
            return false;
        }

        if (!considerVersion) {
            String minVersion = getTaskMinVersion();
            if (!TextUtils.isEmpty(minVersion)) {
                // tasks stay off when this version is below the configured minimum
                if (VersionUtils.compareVersions("1.6.7.15", minVersion) < 0) {
                    return false;
                }
            }
        }
        return config.system_config.TASK.ENABLED;
    }

    /**
     * An empty domain is ignored entirely, including its location; otherwise both are persisted so
     * refreshDomain can restore them on the next start.
     */
    public void saveDomain(final String domain, final String location) {
        if (!StringUtils.isEmpty(domain)) {
            ServerUrls.setApiUrl(domain);
            CommonPrefs.getInstance().setString(DOMAIN_KEY, domain);
            CommonPrefs.getInstance().setString("Location", location);
        }
    }

    public String getActivityTabUrl() {
        String url = "";
        if (config != null && config.system_config != null && config.system_config.TASK != null
                && config.system_config.TASK.ACTIVITY != null) {
            url = config.system_config.TASK.ACTIVITY.TAB_URL;
        }
        return url;
    }

    /**
     * Null when the TASK or ACTIVITY block is absent, or when CLICK_EVENT was not in the JSON.
     */
    public SystemConfig.ClickEvent getActivityClickEvent() {
        SystemConfig.ClickEvent click_event = null;
        if (config != null && config.system_config != null && config.system_config.TASK != null
                && config.system_config.TASK.ACTIVITY != null) {
            click_event = config.system_config.TASK.ACTIVITY.CLICK_EVENT;
        }
        return click_event;
    }

    /**
     * Only the stored value is emptied, so the next refreshDomain skips saveDomain; the API URL
     * already set in ServerUrls is left as it is.
     */
    public void clearDomain() {
        CommonPrefs.getInstance().setString(DOMAIN_KEY, "");
    }

    /**
     * Example: flags 10 (binary 1010) has bits 2 and 8 set, so bit 2 gives true and bit 1 gives
     * false.
     */
    private boolean hasFlag(int flags, int flagBit) {
        return (flags & flagBit) > 0;
    }
}
