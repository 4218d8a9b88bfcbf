/*
 * Holds the server URLs as mutable statics and switches them by environment. Every change to
 * apiBaseUrl goes through applyApiUrl, which also rebuilds the Retrofit instance so later requests
 * use the new base. Only the test environment changes the share URLs as well; dev, staging and
 * production leave them as they were.
 */
package app.net;

import app.log.StringUtils;

import com.belraren.library.env.EnvUriSetting;

/**
 * Server urls.
 */
public class ServerUrls {

    public static String apiBaseUrl = "https://api.streamhub.example";
    public static String shareUserUrl = "https://share.streamhub.example/html/app/share/user.php";
    public static String shareVideoUrl = "https://share.streamhub.example/html/app/share/video.php";
    public static final String pubUrl = "https://pub.castworks.example";

    public static String customUrl = null;

    /**
     * Switches the api url to the given environment.
     *
     * @param env target environment
     */
    public static void setEnvironment(EnvUriSetting env) {
        // Any value other than these four leaves every URL unchanged.
        if (env == EnvUriSetting.DEV) {
            ServerUrls.useDevEnv();
        } else if (env == EnvUriSetting.PRODUCT) {
            ServerUrls.useProductionEnv();
        } else if (env == EnvUriSetting.TEST) {
            ServerUrls.useTestEnv();
        } else if (env == EnvUriSetting.STAGING) {
            ServerUrls.useStagingEnv();
        }
    }

    private static void useProductionEnv() {
        applyApiUrl("https://api.streamhub.example");
    }

    private static void useStagingEnv() {
        applyApiUrl("https://api.streamhub-stage.example");
    }

    private static void useTestEnv() {
        applyApiUrl("https://api.test.streamhub-dev.example");

        shareUserUrl = "https://share.test.streamhub.example/html/app/share/user.php";
        shareVideoUrl = "https://share.test.streamhub.example/html/app/share/video.php";
    }

    private static boolean isStagingUrl() {
        // An exact string match against the staging base; a trailing slash or a different case
        // would not count.
        if (apiBaseUrl.equals("https://api.streamhub-stage.example")) {
            return true;
        }

        return false;
    }

    /**
     * Null or empty input is ignored and the previous value kept; the share URL setters below
     * follow the same rule.
     */
    public static void setCustomUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            customUrl = url;
        }
    }

    public static void setShareVideoUrl(String shareVideoUrl) {
        if (!StringUtils.isEmpty(shareVideoUrl)) {
            ServerUrls.shareVideoUrl = shareVideoUrl;
        }
    }

    /**
     * Null or empty input leaves both the URL and the current Retrofit instance untouched.
     */
    private static void applyApiUrl(String apiBaseUrl) {
        if (!StringUtils.isEmpty(apiBaseUrl)) {
            ServerUrls.apiBaseUrl = apiBaseUrl;
            // reset registered retrofit instance applied with new api env
            RetrofitClient.initRetrofit();
        }
    }

    public static void setShareUserUrl(String shareUserUrl) {
        if (!StringUtils.isEmpty(shareUserUrl)) {
            ServerUrls.shareUserUrl = shareUserUrl;
        }
    }


    private static void useDevEnv() {
        applyApiUrl("https://api.dev.streamhub-dev.example");
    }

    /**
     * Ignored while the staging url is active.
     */
    public static void setApiUrl(String apiBaseUrl) {
        // setEnvironment calls applyApiUrl directly, so it is not subject to this check and can
        // still move away from staging.
        if (isStagingUrl()) {
            return;
        }

        applyApiUrl(apiBaseUrl);
    }
}
