/*
 * Collects static helpers. They check whether certain apps are installed, run a background
 * connectivity probe saved to preferences, format times and durations, and build device info as
 * JSON. They also read resource strings through the app context, check the current thread and hand
 * out ids from an atomic counter. Most helpers are independent; the shared state is the probe's
 * preference key, the throttle timestamp and the request counter.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.belraren.mobile.ui.login.UserSession;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.log.DeviceUtils;
import app.log.Md5Utils;
import app.log.PackageUtils;
import app.log.StringUtils;
import app.pref.CommonPrefs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CommonUtils {

    public static final String LINE_PACKAGE = "jp.naver.line.android";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String FACEBOOK_LITE_PACKAGE = "com.facebook.lite";
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";
    public static final String LANG_PACKAGE = "com.belraren.lang";

    /**
     * getApplicationInfo succeeds for any installed package, and NameNotFoundException means the
     * package is absent; null or empty names count as absent without a lookup.
     */
    private static boolean isPackageInstalled(Context ctx, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            final PackageManager pm = ctx.getPackageManager();
            pm.getApplicationInfo(name, PackageManager.GET_SHARED_LIBRARY_FILES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void checkGoogleAvailability() {
        // Runs on a new thread because it does network I/O. Only an HTTP 200 answer to the HEAD
        // request counts as available, and any exception leaves the stored value unchanged.
        new Thread(() -> {
            try {
                final URL url = new URL("http://www.google.com");
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setRequestMethod("HEAD");
                    final boolean isGoogleAvailable = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
                    CommonPrefs.getInstance().putBoolean("google_availability", isGoogleAvailable);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
            }
        }).start();
    }

    public static boolean isFacebookInstalled(Context ctx) {
        return isPackageInstalled(ctx, FACEBOOK_PACKAGE);
    }

    public static boolean isFacebookLiteInstalled(Context ctx) {
        return isPackageInstalled(ctx, FACEBOOK_LITE_PACKAGE);
    }

    public static boolean isPlayStoreInstalled(Context ctx) {
        return isPackageInstalled(ctx, PLAY_STORE_PACKAGE);
    }


    public static boolean isInstagramInstalled(Context ctx) {
        return isPackageInstalled(ctx, INSTAGRAM_PACKAGE);
    }

    public static boolean isLangInstalled(Context ctx) {
        return isPackageInstalled(ctx, LANG_PACKAGE);
    }

    public static boolean isLineInstalled(Context ctx) {
        return isPackageInstalled(ctx, LINE_PACKAGE);
    }

    public static boolean isMessengerInstalled(Context ctx) {
        return isPackageInstalled(ctx, MESSENGER_PACKAGE);
    }

    public static boolean isWeChatInstalled(Context ctx) {
        return isPackageInstalled(ctx, WECHAT_PACKAGE);
    }

    public static String formatRelativeTime(long epoch) {
        // epoch is in seconds. Example: 7200 s ago gives 120 minutes, then 2 hours and the hour
        // string. From 24 hours on, it shows month-day hour:minute in the default time zone.
        final long diff = System.currentTimeMillis() / 1000 - epoch;
        final long minutes = diff / 60;
        if (minutes < 60) {
            return StorageConfig.getInstance().getContext().getString(R.string.minute_before, minutes);
        }
        final long hours = minutes / 60;
        if (hours < 24) {
            return StorageConfig.getInstance().getContext().getString(R.string.hour_before, hours);
        }
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(epoch * 1000));
    }

    public static boolean isGoogleAvailable() {
        // Defaults to true until the probe has stored a result.
        return CommonPrefs.getInstance().getBoolean("google_availability", true);
    }

    public static String buildDeviceInfoJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put("app_version", PackageUtils.getVersionName(StorageConfig.getInstance().getContext()));
            object.put("device_id", DeviceUtils.getDeviceId2());
            object.put("user_id", UserSession.getInstance().getUserId());
            object.put("moyin_id", UserSession.getInstance().getMoyinId());
            object.put("os", "android");
            object.put("language", DeviceUtils.getLocale());
            object.put("device_model", android.os.Build.MODEL);
            object.put("user_token", UserSession.getInstance().getUserToken());
            object.put("os_version", android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
            return "";
        }
        return object.toString();
    }

    /**
     * Throws ClassCastException unless the drawable is a BitmapDrawable.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static File getCacheFile(String path) {
        File cacheDir = StorageConfig.getInstance().getImageCacheDir();
        // The file name is the MD5 of the path, so the same path always maps to the same cache
        // file and path characters never reach the file system.
        final String filename = Md5Utils.md5OfString(path);
        return new File(cacheDir, filename);
    }

    /**
     * Strict inverse of booleanToInt: only 0 and 1 are accepted, and anything else throws.
     */
    public static boolean intToBoolean(int value) {
        if (value == 0) {
            return false;
        } else if (value == 1) {
            return true;
        } else {
            throw new RuntimeException("invalid input integer value.");
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            final PackageManager pm = context.getPackageManager();
            // MATCH_ALL asks the package manager not to filter the results; any exception counts
            // as unresolvable.
            return pm.resolveActivity(intent, PackageManager.MATCH_ALL) != null;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Throws AssertionError, which is an Error, so a catch of Exception does not absorb it.
     */
    public static void assertMainThread() {
        if (!isMainThread()) {
            throw new AssertionError("Main-thread assertion failed.");
        }
    }

    /**
     * Example: ["a","b"] gives "a,b", and an empty list gives ""; a null list leaves the key
     * unset.
     */
    public static void putJoinedList(com.alibaba.fastjson.JSONObject object, String key, List<String> values) {
        if (values == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (final String feature: values) {
            sb.append(feature).append(",");
        }
        // Drops the trailing comma the loop adds after the last element.
        object.put(key, sb.length() > 0 ? sb.substring(0, sb.length()-1) : "");
    }

    public static Bitmap getLauncherBitmap(Context context) {
        Drawable d = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        // Depends on the launcher icon being a BitmapDrawable, since toBitmap casts it.
        return toBitmap(d);
    }

    public static void scanMediaFile(Context ctx, String imagePath) {
        if (ctx == null || StringUtils.isNullOrEmpty(imagePath)) {
            return;
        }
        // Asks the media scanner to index the file at imagePath.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(imagePath));
        scanFileIntent.setData(uri);
        ctx.sendBroadcast(scanFileIntent);
    }

    /**
     * 将秒转化成 mm:ss 格式
     */
    public static String formatMinutesSeconds(long sec) {
        // Adding 100 and then dropping the first digit pads to two digits: 125 s gives 102 and
        // 105, so the result is "02:05".
        final long min = (sec / 60) + 100;
        final long seconds = (sec % 60) + 100;
        return Long.toString(min).substring(1) + ":" + Long.toString(seconds).substring(1);
    }

    public static boolean containsDigit(String s) {
        // The string is trimmed first; the result is true when any character matches \d.
        return s.trim().matches(".*\\d.*");
    }

    public static boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }
        // Contexts that are not Activities, such as the application context, count as alive.
        if (context instanceof Activity) {
            if (((Activity)context).isFinishing()) {
                return false;
            }
            return !((Activity) context).isDestroyed();
        }
        return true;
    }

    public static String formatDuration(long duration) {

        // duration is in milliseconds. Example: 65432 gives minute "1", padded to "01", and a
        // remainder of "5432".
        String minute = ((duration / 60000) + "");
        String seconds = ((duration % 60000) + "");

        if (minute.length() < 2) {
            minute = "0" + minute;
        }

        // 毫秒余数补齐到 5 位，取前两位作为秒
        switch (seconds.length()) {
            case 1:
                seconds = "0000" + seconds;
                break;
            case 2:
                seconds = "000" + seconds;
                break;
            case 3:
                seconds = "00" + seconds;
                break;
            case 4:
                seconds = "0" + seconds;
                break;
            default:
                break;
        }
        // Continuing the example, "5432" was padded to "05432" and its first two digits give "05",
        // so the result is "01:05".
        seconds = seconds.trim().substring(0, 2);
        return minute + ":" + seconds;
    }

    public static int clamp(int num, int min, int max) {
        // If min is greater than max, max wins.
        return Math.min(Math.max(num, min), max);
    }

    // return true if within interval since last call
    private static long lastCallTime;
    /**
     * Every call stores its own time, so calls that keep arriving closer than interval keep being
     * throttled. With interval 500, calls at 0, 300 and 600 ms return false, true and true.
     */
    public static boolean shouldThrottle(long interval) {
        final long now = System.currentTimeMillis();
        if (now - lastCallTime < interval) {
            lastCallTime = now;
            return true;
        } else {
            lastCallTime = now;
        }
        return false;
    }

    public static boolean hasFlag(int mask, int flag) {
        // True when mask and flag share a set bit; a flag of 0 never matches.
        return (mask & flag) > 0;
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        // Returns "" when StorageConfig has no context yet, instead of failing.
        if (StorageConfig.getInstance().getContext() == null) {
            return "";
        } else {
            return StorageConfig.getInstance().getContext().getResources().getString(resId, formatArgs);
        }
    }

    public static String getString2(int resId) {
        if (StorageConfig.getInstance().getContext() == null) {
            return "";
        } else {
            return StorageConfig.getInstance().getContext().getResources().getString(resId);
        }
    }

    private static final AtomicInteger requestIdCounter = new AtomicInteger(1);
    /**
     * Lock-free counter: returns the current value and stores the next one, wrapping after
     * 0xFFFFFF back to 1, so ids stay within 1..16777215. compareAndSet retries if another thread
     * changed the counter in between. Example: with the counter at 16777215, this returns 16777215
     * and stores 1.
     */
    public static int nextRequestId() {
        int requestId;
        int newId;
        do {
            requestId = requestIdCounter.get();
            newId = requestId + 1;
            if (newId > 0xFF_FF_FF) {
                newId = 1;
            }
        } while (!requestIdCounter.compareAndSet(requestId, newId));
        return requestId;
    }
}
