/*
 * Adds identifying headers to every outgoing request: device model, OS and version, brand, device
 * and channel identifiers, app source and version, language and advertising ID. It also adds user
 * ID, token and location from CommonPrefs. Device values come from a lazily built static
 * DeviceInfo whose getters fetch each value and cache it. The user values are read from
 * preferences on every request, so changes apply to the next call.
 */
package app.network.intercept;

import android.os.Build;
import android.text.TextUtils;

import app.config.StorageConfig;
import app.log.DeviceUtils;
import app.log.PackageUtils;
import app.pref.CommonPrefs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    public static final String USER_ID_HEADER = "User-ID";
    public static final String USER_TOKEN_HEADER = "User-Token";
    public static final String LOCATION_HEADER = "Location";
    /**
     * Shared by all interceptor instances and created on the first request.
     */
    private static DeviceInfo deviceInfo;

    private void addHeaders(Request.Builder builder){
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        builder.addHeader("Device-Model", deviceInfo.getModel());
        builder.addHeader("OS", deviceInfo.getOs());
        builder.addHeader("OS-Version", deviceInfo.getOsVersion());
        builder.addHeader("Device-Brand", deviceInfo.getBrand());
        // OkHttp's addHeader throws on a null value, so every value passed here must be non-null.
        builder.addHeader(USER_ID_HEADER, CommonPrefs.getInstance().getStringOrEmpty(USER_ID_HEADER));
        builder.addHeader(USER_TOKEN_HEADER, CommonPrefs.getInstance().getStringOrEmpty(USER_TOKEN_HEADER));
        builder.addHeader("Device-ID", deviceInfo.getDeviceId());
        builder.addHeader("Round-ID", deviceInfo.getRoundId());
        builder.addHeader("App-Source", deviceInfo.getAppSource());
        builder.addHeader("App-Version", deviceInfo.getAppVersion());
        builder.addHeader(LOCATION_HEADER, CommonPrefs.getInstance().getStringOrEmpty(LOCATION_HEADER));
        // addHeader appends rather than replaces, so a header the caller already set is sent
        // twice. Connection: close asks the server to close the connection after the response.
        builder.addHeader("Language", deviceInfo.getLanguage()).addHeader("Connection", "close");
        builder.addHeader("AAID", deviceInfo.getAaid());
    }




    @Override
    public Response intercept(Chain chain) throws IOException {
        // Starts from the original request, so its method, URL, body and existing headers are
        // kept.
        Request.Builder builder = chain.request().newBuilder();
        addHeaders(builder);
        return chain.proceed(builder.build());
    }

    /**
     * Caches device values; each getter treats null or empty as not yet loaded, so a source that
     * returns empty is queried again on the next call.
     */
    private static class DeviceInfo{
        private String model;
        private String os;
        private String osVersion;
        private String brand;
        private String deviceId;
        private String roundId;
        private String appSource;
        private String appVersion;
        private String language;
        private String networkType;
        private String aaid;

        public String getAaid() {
            // A null or empty advertising ID is reported as an empty header value rather than
            // null.
            if (TextUtils.isEmpty(aaid)){
                aaid = DeviceUtils.getAdvertisingId();
                if (TextUtils.isEmpty(aaid)){
                    return "";
                }
            }
            return aaid;
        }

        public String getNetworkType() {
            if (TextUtils.isEmpty(networkType)) {
                networkType = PackageUtils.getNetworkType(StorageConfig.getInstance().getContext());
            }
            return networkType;
        }

        public String getBrand() {
            if (TextUtils.isEmpty(brand)) {
                brand = Build.BRAND;
            }
            return brand;
        }

        public String getAppSource() {
            // Fixed value; the empty check only supplies it on first use.
            if (TextUtils.isEmpty(appSource)) {
                appSource = "release";
            }
            return appSource;
        }

        public String getDeviceId() {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceUtils.getDeviceId2();
            }
            return deviceId;
        }

        public String getLanguage() {
            if (TextUtils.isEmpty(language)) {
                language = DeviceUtils.getLocale();
            }
            return language;
        }

        public String getModel() {
            if (TextUtils.isEmpty(model)) {
                model = Build.MODEL;
            }
            return model;
        }

        public String getOs() {
            if (TextUtils.isEmpty(os)) {
                os = "android";
            }
            return os;
        }

        public String getOsVersion() {
            if (TextUtils.isEmpty(osVersion)) {
                osVersion = Build.VERSION.RELEASE;
            }
            return osVersion;
        }


        public String getRoundId() {
            if (TextUtils.isEmpty(roundId)) {
                roundId = DeviceUtils.getChannel();
                // Null is replaced with empty so addHeader gets a non-null value; being empty, it
                // is fetched again the next time.
                if (roundId == null) {
                    roundId = "";
                }
            }
            return roundId;
        }

        public String getAppVersion() {
            if (TextUtils.isEmpty(appVersion)) {
                // Read through PackageUtils with the StorageConfig context and cached after the
                // first non-empty result.
                appVersion = PackageUtils.getVersionName(StorageConfig.getInstance().getContext());
            }
            return appVersion;
        }


    }

}
