/*
 * Wraps the CrashReport/CrashModule crash SDK and Crashlytics in static methods that initialize
 * lazily on a background executor. initAsync schedules initialization, then sets the user id,
 * replays crash reports saved on disk by CrashFileStore and configures Crashlytics. Each public
 * SDK call first checks CrashModule.hasInitialized. If it is false, reportException schedules
 * initialization and calls itself again, while setUserSceneTag and setUserId only schedule it and
 * skip this call. A BuglyHintException gets at most one retry, tracked by a counter shared by all
 * three calls.
 */
package com.belraren.mobile.crash;

import android.content.Context;

import androidx.annotation.WorkerThread;

import app.config.StorageConfig;
import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import java.util.Arrays;

import com.crashlytics.android.Crashlytics;
import com.belraren.library.env.EnvUriManager;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.ui.login.UserSession;
import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.BuglyHintException;
import com.tencent.bugly.crashreport.CrashReport;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReportHelper {

    private static final String TAG = "CrashReportHelper";
    //same to crash setSessionIntervalMills

    private static final long SESSION_INTERVAL_MILLIS = 30 * 1000;
    /**
     * Failure counter shared by reportException, setUserSceneTag and setUserId, and guarded by the
     * synchronized shouldRetry and resetRetryCount.
     */
    private static int retryCount = 0;
    private final static int MAX_RETRY_COUNT = 2;

    private static final String APP_ID = "YOUR_BUGLY_APP_ID";

    public static void reportException(Throwable throwable) {
        if (!CrashModule.getInstance().hasInitialized()) {
            // The report is retried only if initialization has succeeded by then; otherwise the
            // throwable is dropped, which avoids an endless loop of rescheduling.
            ExecutorUtils.execute(2, () -> {
                ensureInitialized();
                if (CrashModule.getInstance().hasInitialized()) {
                    reportException(throwable);
                }
            });
            return;
        }

        try {
            // Post the caught exception

            CrashReport.postCatchedException(throwable);
            // A success clears the shared counter so a later failure again gets its retry.
            resetRetryCount();
        } catch (BuglyHintException e) {
            if (shouldRetry()) {
                reportException(throwable);
            } else {
                LogUtils.error(TAG, "postCachedException : crash more than" +
                        " threshold at one time !");
            }
        } catch (Exception exception) {
            LogUtils.errorWithCause(TAG, "postCatchedException failed!", exception);
        }
    }

    public static void initAsync() {
        ExecutorUtils.execute(2, CrashReportHelper::ensureInitialized);
        // This task runs separately from the one above, and any SDK call it makes before
        // initialization finishes takes the deferred path inside that call.
        ExecutorUtils.execute(2, () -> {
            try {
                // Set user's info.
                Context appCtx = StorageConfig.getInstance().getContext()
                                              .getApplicationContext();
                String uid = UserSession.getInstance().getUserId();
                if (!StringUtils.isEmpty(uid)) {
                    setUserId(appCtx, uid);
                } else {
                    LogUtils.warn(TAG, "Can not get uid for CrashReport.");
                }
                // These are the reports CrashHandler saved during earlier crashes. Loading deletes
                // the files, so each one is submitted once.
                List<Throwable> throwables = CrashFileStore.loadCrashReports(appCtx);
                if (throwables != null) {
                    for (Throwable t : throwables) {
                        reportException(t);
                    }
                }

                Fabric.with(appCtx, new Crashlytics());
                // Crashlytics gets "guest" when no user id is available.
                Crashlytics.setUserIdentifier(StringUtils.isEmpty(uid) ? "guest" : uid);
                Crashlytics.setString("env", EnvUriManager.getInstance().getUriSetting().name
                        ());
            } catch (Exception e) {
                LogUtils.errorWithCause(TAG, "init crash reporter async failed!", e);
            }
        });
    }

    /**
     * Adds extra data to a crash report. It collects a thread dump for crash type 0, and for
     * OutOfMemoryError or ErrnoException it first frees the image loader's memory.
     */
    private final static CrashReport.CrashHandleCallback CRASH_HANDLE_CALLBACK = new CrashReport.CrashHandleCallback() {
        private void appendThreads(String exceptionType, String exceptionMessage, Map<String, String> extMap) {
            if ("java.lang.OutOfMemoryError".equals(exceptionType) || "libcore.io.ErrnoException".equals
                    (exceptionType)) {
                //Clear the memory caches.

                ImageLoaderHelper.releaseLoader();
            }

            //Collect all threads.
            Thread[] threads = getAllThreads();
            StringBuilder threadsBuilder = new StringBuilder();
            // Produces "size=N" followed by one tab-separated line per thread: group name (or
            // "null"), id, name, priority and state.
            threadsBuilder.append("size=").append(threads.length).append('\n');

            for (Thread thread : threads) {
                ThreadGroup threadGroup = thread.getThreadGroup();
                threadsBuilder.append(threadGroup == null ? null : threadGroup.getName()).append("\t")
                        .append(thread.getId()).append
                                ("\t").append
                                (thread.getName())
                        .append("\t")
                        .append(thread.getPriority()).append
                                ("\t").append
                                (thread.getState()).append('\n');
            }

            extMap.put("threads", threadsBuilder.toString());
        }

        @Override
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String
                errorMessage, String errorStack) {
            Map<String, String> userDatas = new HashMap<>();
            // Errors while building the dump are swallowed, so the callback always returns a map,
            // possibly empty.
            if (crashType == 0) {
                try {
                    appendThreads(errorType, errorMessage, userDatas);
                } catch (Throwable e) {
                }
            }
            return userDatas;
        }
    };

    /**
     * Do the real initialization of CrashReport.
     * This method should be called within background thread.
     */
    @WorkerThread
    private static synchronized void initCrashReport() {
        // Initial CrashReport without UserId.

        if (!CrashModule.getInstance().hasInitialized()) {
            // Only Main Process can ANR report.
            boolean mainProcess = CrashFileStore.isMainProcess(
                    StorageConfig.getInstance().getContext()
            );

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(null);
            strategy.setAppPackageName("com.belraren.shortvideo");
            strategy.setAppVersion("1.6.7.15");
            strategy.setAppReportDelay(10000);
            strategy.setCrashHandleCallback(CRASH_HANDLE_CALLBACK);
            // ANR monitoring and uploading are enabled only in the main process, as decided by
            // CrashFileStore.isMainProcess.
            strategy.setEnableANRCrashMonitor(mainProcess);
            strategy.setUploadProcess(mainProcess);
            strategy.setEnableNativeCrashMonitor(true);

            CrashReport.initCrashReport(StorageConfig
                    .getInstance().getContext(), APP_ID, false, strategy);
            CrashModule crashModule = CrashModule.getInstance();
            // CrashModule is initialized directly only if initCrashReport did not leave it
            // initialized.
            if (!crashModule.hasInitialized()) {
                crashModule.init(
                        StorageConfig.getInstance().getContext(),
                        false, // disable debug
                        strategy
                );
            }
        }
    }

    @WorkerThread
    private static void ensureInitialized() {
        if (!CrashModule.getInstance().hasInitialized()) {
            initCrashReport();
        }
        // The session interval is set on every call, even when initialization was already done;
        // the value is 30 * 1000 = 30000 ms.
        CrashReport.setSessionIntervalMills(SESSION_INTERVAL_MILLIS);
    }

    /**
     * Returns the previous tag after a successful read, or -1 when the SDK is uninitialized or the
     * call fails. The tag is written only when it differs from the current one.
     */
    public static int setUserSceneTag(Context context, int tag) {
        if (!CrashModule.getInstance().hasInitialized()) {
            ExecutorUtils.execute(2, CrashReportHelper::ensureInitialized);
            return -1;
        }

        try {
            // Set user's scene tag.
            int lastTag = CrashReport.getUserSceneTagId(context);
            if (lastTag != tag) {
                CrashReport.setUserSceneTag(context, tag);
            }
            resetRetryCount();
            return lastTag;
        } catch (BuglyHintException e) {
            if (shouldRetry()) {
                return setUserSceneTag(context, tag);
            } else {
                LogUtils.warn(TAG, "setUserSceneTag : crash more than" +
                        " threshold at one time !");
            }
        } catch (Exception exception) {}

        return -1;
    }

    /**
     * When the SDK is not initialized the uid is not stored; the caller must call again after
     * initialization.
     */
    public static void setUserId(Context context, String uid) {
        if (!CrashModule.getInstance().hasInitialized()) {
            ExecutorUtils.execute(2, CrashReportHelper::ensureInitialized);
            return;
        }

        try {
            CrashReport.setUserId(context, uid);
            resetRetryCount();
        } catch (BuglyHintException e) {
            if (shouldRetry()) {
                setUserId(context, uid);
            } else {
                LogUtils.warn(TAG, "setUserId :  crash more than" +
                        " threshold at one time !");
            }
        } catch (Exception exception) {
            LogUtils.errorWithCause(TAG, "setUserId failed!", exception);
        }
    }

    /**
     * With MAX_RETRY_COUNT 2, the first failure raises the count to 1 (1 < 2) and allows a retry.
     * The second raises it to 2, which is not below 2, so it resets to 0 and refuses.
     */
    private static synchronized boolean shouldRetry() {
        if (++retryCount < MAX_RETRY_COUNT) {
            return true;
        }
        retryCount = 0;
        return false;
    }

    private static synchronized void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Returns the threads found in the root thread group and all groups under it.
     */
    public static Thread[] getAllThreads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        ThreadGroup p;
        // Climbs parent links until the group with no parent, the root.
        while ((p = root.getParent()) != null) {
            root = p;
        }

        // The array is twice activeCount because that count is only an estimate and threads may
        // start before enumerate runs. For example, 10 active threads give 20 slots.
        final Thread[] threads = new Thread[root.activeCount() << 1];

        int size = root.enumerate(threads);
        // Trims to the number actually filled; if enumerate returned 12 into 20 slots, a
        // 12-element copy is returned.
        return size == threads.length ? threads : Arrays.copyOfRange(threads, 0, size);
    }
}
