package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.CrashModule;

import java.util.Map;

/**
 * Stand-in for Tencent Bugly's CrashReport: nothing is uploaded; caught exceptions are written to
 * the log, the user id and scene tag are kept in memory.
 */
public class CrashReport {

    private static final String TAG = "CrashReport";

    private static String userId;
    private static int userSceneTag;

    /**
     * The appId and strategy are ignored and nothing is sent; only CrashModule's flag is set,
     * which the other calls check first.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashModule.getInstance().init(context, debug, strategy);
    }

    public static void postCatchedException(Throwable throwable) {
        checkInitialized();
        Log.w(TAG, "caught exception", throwable);
    }

    /**
     * Empty here: the interval is not kept or used.
     */
    public static void setSessionIntervalMills(long millis) {
    }

    public static void setUserId(Context context, String id) {
        checkInitialized();
        userId = id;
    }

    public static int getUserSceneTagId(Context context) {
        checkInitialized();
        return userSceneTag;
    }

    public static void setUserSceneTag(Context context, int tag) {
        checkInitialized();
        userSceneTag = tag;
    }

    private static void checkInitialized() {
        if (!CrashModule.getInstance().hasInitialized()) {
            throw new BuglyHintException("CrashReport has not been initialized");
        }
    }

    /**
     * Asked for extra data when a crash is handled.
     */
    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        private String appPackageName;
        private String appVersion;
        private long appReportDelay;
        private CrashHandleCallback crashHandleCallback;
        private boolean enableANRCrashMonitor;
        private boolean uploadProcess;
        private boolean enableNativeCrashMonitor;

        /**
         * The context is not read; the setters below only store values that nothing here reads.
         */
        public UserStrategy(Context context) {
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppReportDelay(long appReportDelay) {
            this.appReportDelay = appReportDelay;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
        }

        public void setEnableANRCrashMonitor(boolean enable) {
            this.enableANRCrashMonitor = enable;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public void setEnableNativeCrashMonitor(boolean enable) {
            this.enableNativeCrashMonitor = enable;
        }
    }
}
