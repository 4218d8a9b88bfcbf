/*
 * Holds app-wide storage folders and the debug flag in an eager singleton. After setContext,
 * initDirectories makes a root folder through getCacheFile, then log, music, http, image cache and
 * download folders under it, each kept in a field for its getter. The prop, record and watermark
 * getters instead create their folder on each call. getCacheFile uses the app's cache dir only
 * when external storage is both unreadable and removable, and uses the external storage root
 * otherwise. Storage readability is sampled once, lazily, under the instance lock.
 */
package app.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import app.log.LogUtils;
import app.pref.CommonPrefs;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StorageConfig {
    private static StorageConfig instance = new StorageConfig();
    public boolean cacheEnabled = false;
    public boolean logEnabled = false;
    private boolean debugMode;
    private Context context;
    private File musicDir;
    private File logDir;
    private File rootDir;
    private File recordDir;
    private File httpDir;
    private File imageCacheDir;
    private File downloadDir;
    private String logTag = "BasicConfig";

    // load flag for externalp state
    private volatile boolean initialized = false;
    boolean storageReadable = false;
    boolean storageWritable = false;

    /**
     * Needs setContext first. If the package lookup succeeds, debugMode becomes whether the app is
     * built debuggable; if it fails, the failure is logged and debugMode keeps its value.
     */
    private void checkDebugFlag() {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logWtf(logTag, e);
        }

        if (appInfo != null) {
            setDebugMode((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0);
        }
    }

    /**
     * The context argument is not used; the result is always the primary external storage
     * directory.
     */
    private static File externalRoot(Context context) {
        return new File(Environment.getExternalStorageDirectory().getPath());
    }

    public static StorageConfig getInstance() {
        return instance;
    }

    private boolean isExternalRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Creates DCIM/Camera under external storage if it is missing, then returns its path as a
     * string without checking whether mkdirs succeeded.
     */
    public String getCameraDir() {
        File cameraDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");
        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    // 特效缓存目录
    public File getPropCacheDir() {
        File target = null;

        target = new File(rootDir.getAbsolutePath() + File.separator + "propcache");

        if (!target.exists()) {
            target.mkdirs();
        }

        return target;
    }

    public File getHttpDir() {
        return httpDir;
    }

    public File getImageCacheDir() {
        return imageCacheDir;
    }

    public File getLogDir() {
        return logDir;
    }

    public File getMusicDir() {
        return musicDir;
    }

    // 录制缓存目录
    public File getRecordCacheDir() {
        File target = null;

        target = new File(rootDir.getAbsolutePath() + File.separator + "recordcache");

        if (!target.exists()) {
            target.mkdirs();
        }

        return target;
    }

    public File getRootDir() {
        return rootDir;
    }

    // 水印缓存目录
    public File getWatermarkCacheDir() {
        File target = null;

        target = new File(rootDir.getAbsolutePath() + File.separator + "watermarkcache");

        if (!target.exists()) {
            target.mkdirs();
        }

        return target;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * The first call samples the mount state; later calls return that cached answer until
     * refreshStorageState runs again.
     */
    public boolean isStorageReadable() {
        ensureStorageState();
        return storageReadable;
    }

    /**
     * createRootDir goes first because every other create method builds its path from rootDir.
     */
    public void initDirectories() {
        createRootDir();
        createLogDir();
        createMusicDir();
        createLogDir();
        createHttpDir();
        createImageCacheDir();
        createDownloadDir();
    }

    /**
     * If the preference key exists, its value is read first; checkDebugFlag then overwrites it
     * whenever the package lookup succeeds.
     */
    public void loadConfig() {
        // load debug flag
        if (CommonPrefs.getInstance().contains("misDebugMode")) {
            debugMode = CommonPrefs.getInstance().getBoolean("misDebugMode", false);
            checkDebugFlag();
        } else {
            checkDebugFlag();
        }
    }

    public void createDownloadDir() {
        File target = null;

        target = new File(rootDir.getAbsolutePath() + File.separator + "download");

        if (!target.exists()) {
            target.mkdirs();
        }

        downloadDir = target;
    }

    public void createHttpDir() {
        File target = null;

        target = new File(rootDir.getAbsolutePath() + File.separator + "http");

        if (!target.exists()) {
            target.mkdirs();
        }

        httpDir = target;
    }

    public void createImageCacheDir() {
        File target = null;

        target = new File(rootDir.getAbsolutePath() + File.separator + "imagecache");

        if (!target.exists()) {
            target.mkdirs();
        }

        imageCacheDir = target;
    }

    public void createLogDir() {
        File target = null;

        target = new File(rootDir.getAbsolutePath() + File.separator + "log");

        if (!target.exists()) {
            target.mkdirs();
        }

        logDir = target;

        LogUtils.logWarn(logTag, logDir.getAbsolutePath());
    }

    public void createMusicDir() {
        File target = null;

        target = new File(rootDir.getAbsolutePath() + File.separator + "music");

        if (!target.exists()) {
            target.mkdirs();
        }

        musicDir = target;

        LogUtils.logWarn(logTag, musicDir.getAbsolutePath());
    }

    public void createRootDir() {
        File target = null;

        // Appends this folder name to the chosen storage root; needs setContext first.
        target = getCacheFile("ClipStudio");

        if (target != null || !target.exists()) {
            target.mkdirs();
        }

        rootDir = target;

        LogUtils.logWarn(logTag, rootDir.getAbsolutePath());
    }


    /**
     * Synchronized with refreshStorageState, so concurrent first callers trigger only one sample.
     */
    public synchronized void ensureStorageState() {
        if (!initialized) {
            refreshStorageState();
            initialized = true;
        }
    }

    /**
     * MEDIA_MOUNTED gives read and write, MEDIA_MOUNTED_READ_ONLY gives read only, and any other
     * state gives neither.
     */
    public synchronized void refreshStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageWritable = true;
            storageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            storageReadable = true;
            storageWritable = false;
        } else {
            storageWritable = false;
            storageReadable = false;
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public Context getContext() {
        return context;
    }


    /**
     * For example, an unmounted removable card gives context.getCacheDir()/dir, while a mounted
     * card or non-removable storage gives the external root plus dir. The readability answer is
     * cached, so later mount changes are ignored here unless refreshStorageState is called.
     */
    public File getCacheFile(String dir) {
        String root = null;

        if (!getInstance().isStorageReadable() && isExternalRemovable()) {
            root = context.getCacheDir().getPath();
        } else {
            root = externalRoot(context).getPath();
        }

        LogUtils.logWarn("cachePath", root);

        return new File(root + File.separator + dir);
    }


    /**
     * Uses reflection on platform internals: it makes a PackageParser$Package constructor
     * accessible, then sets mHiddenApiWarningShown to true on the current ActivityThread. Each
     * step has its own try, so a failure in the first still lets the second run, and failures only
     * print stack traces.
     */
    public void disableHiddenApiWarnings() {
        try {
            Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
