/*
 * Holds the decoded config as plain public fields: system_config wraps the Config, whose nested
 * classes follow the nesting of the JSON objects. Nothing here validates or fills in values, so a
 * key left unset reads as null, 0 or false, and readers must check for those.
 */
package com.belraren.mobile.model.main;

/**
 * Response of GET /system/config, stored as JSON by ConfigManager ("url_config"). Field names are
 * the server's keys.
 */
public class SystemConfig {
    /**
     * Root object; readers reach every setting through it and must handle it being null.
     */
    public Config system_config;

    public static class Config {
        public MsgTube MSG_TUBE;
        public String SHARE_URL;
        public String SHARE_USER_PAGE;
        public String SHARE_DOMAIN;
        public Geography GEOGRAPHY;
        public int MAX_RECORD_DURATION;
        public int MAIN_TAB_EFFECT_SECOND;
        public int TOP_HINT_DISPLAY_SEC;
        public int TOPIC_FACEU_ICON_EFFECT_SECOND;
        public int TOPIC_FACEU_INFO_EFFECT_SECOND;
        public boolean COMMENT_ENABLE_COPY_PASTE;
        /**
         * Flags left unset stay false, so each of these features stays off unless the server turns
         * it on.
         */
        public boolean ENABLE_ROCKET_SYSTEM;
        public boolean ENABLE_SKIP_GENDER;
        public String CLUB_TITLE_COLOR;
        public String COMMUNITY_SPECIFICATION_PAGE;
        public Lab LAB;
        public Task TASK;
        public ObbSetting ANDROID_OBB_SETTING;
    }

    /**
     * Where the message socket connects (PushSocketManager).
     */
    public static class MsgTube {
        public String HOST_URL;
        public String NAMESPACE;
        public String PATH;
    }

    public static class Geography {
        public String HOST;
    }

    public static class Lab {
        public boolean HAIR_DISCOLOR;
    }

    public static class Task {
        public boolean ENABLED;
        public int REWARD_FLAG;
        public String H5_DOMAIN;
        public String REWARD_URL;
        public String DETAIL_URL;
        public String WALLET_URL;
        public String DRAW_CASH_URL;
        public String DRAW_CASH_RECORD_URL;
        public String INVITE_URL;
        public String ADD_INVITER_URL;
        public String ADD_INVITER_AWARD;
        public String BIND_MOBILE_AWARD;
        public String INVITE_TIP;
        public String WITHDRAW_TIP;
        public int MAX_DAILY_VIDEO_DURATION_GOLD;
        public int MAX_ENVELOPE_NTD;
        public boolean NOTIFICATION_PROMOTE;
        /**
         * Stage and income values arrive as strings, not numbers.
         */
        public String TREASURE_CHEST_STAGE;
        public String STARLIGHT_INCOME;
        public String STARLIGHT_INCOME_SUPPORTER;
        public TaskMinVersion TASK_MIN_VERSION;
        /**
         * Both events share the Event shape of ENABLED, WORDING and URL.
         */
        public Event BONUS_EVENT;
        public Event LOTTERY_EVENT;
        public SignInEvent TWENTY_EIGHT_SIGNIN_EVENT;
        public Activity ACTIVITY;
    }

    public static class TaskMinVersion {
        /**
         * Kept as a string, so any version comparison is up to the reader.
         */
        public String ANDROID;
        public String UPDATE_MESSAGE_TITLE;
        public String UPDATE_MESSAGE_CONTENT_1;
        public String UPDATE_MESSAGE_CONTENT_2;
    }

    public static class Event {
        public boolean ENABLED;
        public String WORDING;
        public String URL;
    }

    public static class SignInEvent {
        /**
         * This key is ENABLE, unlike the ENABLED of Event and Task, and must match the server's
         * spelling.
         */
        public boolean ENABLE;
    }

    public static class Activity {
        public String TAB_URL;
        public ClickEvent CLICK_EVENT;
    }

    /**
     * What a tap on the activity tab does; kept as the server sends it.
     */
    public static class ClickEvent {
    }

    /**
     * Settings for the Android expansion (OBB) file: its main version, download address and
     * checksum text.
     */
    public static class ObbSetting {
        public int MAIN_VERSION;
        public String DOWNLOAD_URL;
        public String CRC;
    }
}
