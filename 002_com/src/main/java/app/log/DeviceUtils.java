/*
 * Collects device identity and environment facts, chiefly a stable device id. getDeviceId2 builds
 * the id once per process from the first usable source: a saved preference, the Android ID, the
 * telephony device id, a MAC address, or a hash of build fields. It saves the result to
 * CommonPrefs so later runs reuse it. getDeviceId only reads the cached value, so initDeviceId or
 * getDeviceId2 must run first. fetchAdvertisingId fills the advertising id asynchronously and
 * falls back to the device id. The channel and advertising id read as empty strings until they are
 * set.
 */
package app.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.config.StorageConfig;
import app.pref.CommonPrefs;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Preference key under which the finished UUID string is stored.
     */
    private static final String PREF_KEY_DEVICE_ID = "prefs_device_id";

    /**
     * Process-wide cache of the id, guarded by the class lock through the two synchronized
     * getters.
     */
    private static UUID deviceUuid;

    private static String channel = "";
    private static String advertisingId = "";

    /**
     * Reads the whole file in 4096-char chunks until read returns -1; any I/O error propagates to
     * the caller.
     */
    private static String readFileToString(String file) throws Exception {
        FileReader reader = new FileReader(file);
        StringBuilder sb = new StringBuilder();
        char[] buff = new char[4096];
        int read = reader.read(buff);
        while (read >= 0) {
            sb.append(buff, 0, read);
            read = reader.read(buff);
        }
        String content = sb.toString();
        reader.close();
        return content;
    }

    /**
     * Below Android 6.0 the address comes from the Wi-Fi connection info. From 6.0 on, the wlan0
     * interface is tried first and the system files second.
     */
    private static String getMacAddress2(Context context) {
        String mac;
        // Android 6.0之前（不含6.0）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            mac = wifiInfo.getMacAddress();
        }
        // Android 6.0及以上
        else {
            mac = null;
            try {
                mac = getMacAddressFromInterfaces();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty result or this fixed value counts as no address.
            if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
                mac = getMacAddressFromSystemFile();
            }
        }
        return mac;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static synchronized String getDeviceId2() {
        // A saved id always wins, so the id stays the same across restarts even if the sources it
        // was built from change.
        if (deviceUuid == null) {
            String uuidAsString = CommonPrefs.getInstance().getString(PREF_KEY_DEVICE_ID, null);
            if (uuidAsString != null) {
                deviceUuid = UUID.fromString(uuidAsString);
            } else {
                Context context = StorageConfig.getInstance().getContext();
                String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // An Android ID that is null or equal to this excluded constant falls through to
                // the telephony, MAC and build-field sources.
                if (deviceId != null && !"9774d56d682e549c".equals(deviceId)) {
                    // nameUUIDFromBytes yields a name-based UUID, so the same Android ID always
                    // maps to the same UUID.
                    deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8));
                } else {
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Without READ_PHONE_STATE (the manifest has none) this throws; the MAC is tried next.
                    try {
                        deviceId = manager.getDeviceId();
                    } catch (SecurityException e) {
                        deviceId = null;
                    }
                    // Each later source is tried only when the one before gave null or an empty
                    // string.
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = getMacAddress2(context);
                    }
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = generateFallbackDeviceId();
                    }
                    deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
                }
                // Store deviceId into prefs
                CommonPrefs.getInstance().setString(PREF_KEY_DEVICE_ID, deviceUuid.toString());
            }
        }
        return deviceUuid.toString();
    }

    /**
     * The device id once initDeviceId (or getDeviceId2) has made it in this process; null before.
     */
    public static synchronized String getDeviceId() {
        return deviceUuid == null ? null : deviceUuid.toString();
    }

    /**
     * Makes the device id (stored or derived, see getDeviceId2) so getDeviceId returns it.
     */
    public static void initDeviceId() {
        getDeviceId2();
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        // Joins language and country with a hyphen, so en and US give en-US. With no country, the
        // result ends in a bare hyphen.
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    private static String getMacAddressFromSystemFile() {
        String macAddress = "";

        Process process = null;
        try {
            // Reads the wlan0 address through a shell cat and keeps only the first line, trimmed.
            // The process is destroyed in finally whether or not reading succeeded.
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        // If the shell read gave nothing, falls back to the eth0 address file, upper-cased and cut
        // to 17 characters, the length of six hex pairs joined by colons. A shorter file makes
        // substring throw; the exception is caught and the result stays empty.
        if (TextUtils.isEmpty(macAddress)) {
            try {
                macAddress = readFileToString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns an empty string, never null, when both reads fail.
        return macAddress;
    }

    /**
     * 遍历循环所有的网络接口，找到接口是 wlan0
     */
    private static String getMacAddressFromInterfaces() throws Exception {
        String macSerial = null;
        Enumeration<NetworkInterface> nif = NetworkInterface.getNetworkInterfaces();
        while (nif.hasMoreElements()) {
            NetworkInterface intf = nif.nextElement();
            byte[] mac = intf.getHardwareAddress();
            // Interfaces without a hardware address are skipped.
            if (mac == null || mac.length == 0) {
                continue;
            }
            StringBuilder buf = new StringBuilder();
            for (byte b : mac) {
                // %02X prints each byte, negative ones included, as two upper-case hex digits, so
                // six bytes give twelve digits plus colons.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                // Drops the trailing colon left by the loop.
                buf.deleteCharAt(buf.length() - 1);
            }
            String macAddress = buf.toString();
            String name = intf.getName(); // wlan0
            // Every interface is formatted, but only one named wlan0 is kept; if there is none,
            // the result is null.
            if (name.equals("wlan0")) {
                macSerial = macAddress;
            }
        }
        return macSerial;
    }

    public static String getChannel() {
        return channel;
    }

    private static String generateFallbackDeviceId() {
        // Each build field contributes the last digit of its length; for example, a board name of
        // 12 characters adds 2.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10); // 13 digits

        String serial;
        try {
            // SERIAL is read by reflection, and any failure there, including a null value, falls
            // to the catch.
            serial = Build.class.getField("SERIAL").get(null).toString();
            // The UUID's high and low halves are the hash codes of the digit string and of the
            // serial, so the same build and serial always give the same id.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // Without a serial a random one is used, so this path differs on every call. The
            // caller saves the result, so later calls read the saved id instead.
            serial = UUID.randomUUID().toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static int getMaxVolume(Context context) {
        //获取系统最大音量值
        int maxVolume = 0;
        // Returns 0 for a null context or when no AudioManager is available; otherwise returns the
        // music stream's maximum volume index.
        if (context == null) {
            return maxVolume;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return maxVolume;
    }

    public static void setChannel(String channelName) {
        channel = channelName;
    }

    public static void fetchAdvertisingId() {
        // Runs as a posted task, so getAdvertisingId returns an empty string until the task
        // completes.
        ExecutorUtils.getHandler(3).post(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(StorageConfig.getInstance().getContext());
                if (info == null) {
                    throw new IOException();
                }
                // When the user limits ad tracking, the device id is reported instead of the
                // advertising id.
                if (info.isLimitAdTrackingEnabled()) {
                    advertisingId = getDeviceId2();
                } else {
                    advertisingId = info.getId();
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                // A null info, an I/O failure, or unavailable or repairable Play services also
                // fall back to the device id. getDeviceId2 may then create and save that id from
                // inside this task.
                advertisingId = getDeviceId2();
            }
        });
    }

}
