/*
 * Application entry point that initializes the app's services in a fixed order in onCreate. It
 * also observes the whole process lifecycle to react when the app moves between foreground and
 * background. It keeps the static instance that other classes read and lazily builds a video proxy
 * cache server, which takes its request headers from a small per-URL header cache. It clears the
 * image memory cache on memory pressure, and from API 26 on it hands out wrapped Resources.
 */
package com.belraren.mobile.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.headers.HeaderInjector;
import com.belraren.library.env.EnvUriManager;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.crash.CrashHandler;
import com.belraren.mobile.crash.CrashReportHelper;
import com.belraren.mobile.database.VideoDatabase;
import com.belraren.mobile.ui.rocketsend.DailySignInManager;
import com.belraren.mobile.ui.video.AdFrequencyController;
import com.belraren.mobile.ui.video.DiscoveryVisitTracker;

import app.config.StorageConfig;
import app.log.LogUtils;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.AppSettings;
import app.util.ConfigManager;
import app.core.feature.util.StartupHelper;

import app.location.LocationHelper;
import app.location.TencentLocationTracker;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.litepal.LitePal;

/**
 * Global Application
 */

public class LangApplication extends Application implements LifecycleObserver {

    private static final String TAG = LangApplication.class.getSimpleName();

    private static LangApplication instance;

    private static final int CACHE_LIMIT = 30;

    /**
     * Keeps headers for at most 30 URLs in insertion order: adding a 31st URL evicts the one
     * inserted first, and updating an existing URL keeps its original position. The synchronized
     * wrapper serializes single get and put calls across threads.
     */
    private static Map<String, Map<String, String>> headersCache = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>(CACHE_LIMIT) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Map<String, String>> eldest) {
            return size() > CACHE_LIMIT;
        }
    });
    /**
     * Headers are injected only if they are stored under the exact URL string the proxy later
     * requests.
     */
    public static void putHeaders(String url, Map<String, String> headers) {
        headersCache.put(url, headers);
    }

    private HttpProxyCacheServer proxyCacheServer;
    public static HttpProxyCacheServer getProxyCacheServer() {
        // Relies on StorageConfig holding this application, which onCreate sets early; the server
        // is built on the first call and reused afterwards.
        LangApplication application = (LangApplication) StorageConfig.getInstance().getContext();
        HttpProxyCacheServer _proxy = application.proxyCacheServer;
        if (_proxy == null) {
            application.proxyCacheServer = application.createProxyCacheServer();
            _proxy = application.proxyCacheServer;
        }
        return _proxy;
    }
    private HttpProxyCacheServer createProxyCacheServer() {
        return new HttpProxyCacheServer.Builder(this).headerInjector((HeaderInjector) url -> {
            // Returns null when no headers were stored for the URL or when they have been evicted.
            return headersCache.get(url);
        }).build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before classes from secondary dex files are needed.
        MultiDex.install(this);
    }

    @Override
    public Resources getResources() {
        Resources resource = super.getResources();
        // From API 26 on, every call creates a new wrapper; older versions get the plain
        // Resources.
        return Build.VERSION.SDK_INT >= 26 ? new ResourcesWrapper(resource) : resource;
    }

    @Override
    public void onCreate() {
        super.onCreate();

//        listen to foreground mode.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Must be set before ActivityTracker.install and before any call to
        // ActivityTracker.ensureInstalled, which reads getInstance.
        instance = this;

        StorageConfig.getInstance().disableHiddenApiWarnings();

        // getProxyCacheServer casts the context stored here back to this class, so this call must
        // come before the proxy is first used.
        StorageConfig.getInstance().setContext(this);

        StorageConfig.getInstance().initDirectories();

        StorageConfig.getInstance().loadConfig();

        EnvUriManager.getInstance().applyUriSetting();

        ConfigManager.getInstance().init();

        CrashHandler.getInstance().init(getApplicationContext());

        CrashReportHelper.initAsync();

        StartupHelper.init();

        ImageLoaderHelper.init(getApplicationContext(), ImageLoaderHelper.Strategy.Fresco);

        AppSettings.loadSettings();

        AppAnalytics.initAppsFlyer(this);
        AppAnalytics.initFirebaseAnalytics();

        LitePal.initialize(this);

        ActivityTracker.install(this);

        LogUtils.initLogger();

        VideoDatabase.init(this.getApplicationContext());

        AdFrequencyController.getInstance().setTracker(DiscoveryVisitTracker.getInstance());

        PushSocketManager.getInstance().init();

        AppAnalytics.logEvent(AnalyticsEvents.startApp, (Bundle) null);
    }

    /**
     * With ProcessLifecycleOwner, ON_STOP arrives once the last activity has stopped, not once for
     * each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        // Saves the ad timestamp and stops both location sources while no screen is visible.
        LogUtils.logVerbose(TAG, "onEnterBackground");

        AdFrequencyController.getInstance().saveTimestamp();

        LocationHelper.getInstance().stopLocationUpdates();
        TencentLocationTracker.getInstance().stopLocating();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        LogUtils.logVerbose(TAG, "onEnterForeground");

        // Runs on every return to the foreground, including the first launch.
        DailySignInManager.getInstance().signIn();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoaderHelper.getLoader().clearMemoryCache();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clears the image memory cache at every trim level, not only at the severe ones.
        ImageLoaderHelper.getLoader().clearMemoryCache();
    }

    public static LangApplication getInstance() {
        return instance;
    }
}
