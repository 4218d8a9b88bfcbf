/*
 * Holds shared constants for push handling: two state codes, a retry limit, provider names, and
 * preference keys that the push classes use to read and write stored registration and retry data.
 */
package com.belraren.mobile.push;

/**
 * 推送相关配置
 */
public class PushConstants {
    /**
     * 空闲
     */
    public static final int STATE_IDLE = 0;
    /**
     * 激活
     */
    public static final int STATE_ACTIVE = 1;
    /**
     * 最多重试5次
     */
    public static final int MAX_RETRY_COUNT = 5;

    /**
     * PushRegistrar never uses this key directly: it passes it through
     * CommonPrefs.appendDateSuffix and compares the counter stored under the result with
     * MAX_RETRY_COUNT.
     */
    public static final String BIND_CLIENT_KEY = "bind_client";

    /**
     * 本地记录是否已注册推送
     */
    public static final String PUSH_NOTIFICATION_REGISTERED_KEY = "push_notification_registered";

    /**
     * 推送所使用的平台
     */
    public static final String PUSH_PROVIDER_KEY = "push_notification_provider";

    /**
     * Firebase cloud message
     */
    public static final String PROVIDER_FCM = "fcm";

    /**
     * 个推
     */
    public static final String PROVIDER_GETUI = "getui";

    /**
     * 注册推送provider次数
     */
    public static final String REGISTER_PUSH_RETRY_COUNT_KEY = "push_notification_register_push_provider_retry_count";

    /**
     * 更新推送token次数
     */
    public static final String UPDATE_PUSH_TOKEN_RETRY_COUNT_KEY = "push_notification_update_push_token_retry_count";

    public static final String DEFAULT_FCM_CHANNEL_KEY = "default_fcm_channel";
}
