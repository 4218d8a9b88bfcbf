/*
 * Wraps a SharedPreferences file so that every value written through it is stored as a string and
 * parsed back on read. Typed getters read the string with an empty default and return the caller's
 * default, or -1, when it is empty. Otherwise they parse it and fall back to the default on bad
 * text. Integer lists are kept as one comma-joined string. Writes use apply, except removeSync and
 * putStringCommit, which use commit and report success.
 */
package app.pref;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import app.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class BaseSharedPrefs {
    private static final String LIST_SEPARATOR = ",";

    private static final String TAG = "BaseSharedPrefs";

    /**
     * Reads go through getString, so a key stored with a non-string type elsewhere would make
     * getString throw ClassCastException.
     */
    protected final SharedPreferences preferences;

    public BaseSharedPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String result = this.getStringOrEmpty(key);
        if (!TextUtils.isEmpty(result)) {
            try {
                // parseBoolean never throws and returns true only for "true" in any letter case. A
                // stored "yes" therefore gives false, not defaultValue; the default applies only
                // to a missing or empty value.
                return Boolean.parseBoolean(result);
            } catch (Exception ex) {
                LogUtils.logWtf(TAG, "getBoolean error");
            }
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        this.putString2(key, value);
    }

    public int getInt(String key) {
        // Missing, empty or unparseable values all give -1.
        return getIntWithDefault(key, -1);
    }

    public int[] getIntArray(String key) {
        return getIntArrayWithDefault(key, null);
    }

    public List<Integer> getIntList(String key) {
        String result = this.getStringOrEmpty(key);
        if (!TextUtils.isEmpty(result)) {
            // Splits on commas. An entry that is not an int is logged and skipped, so "1,x,3"
            // gives [1, 3]. When nothing is stored, the method returns null, not an empty list.
            String[] array = TextUtils.split(result, LIST_SEPARATOR);
            if (array != null && array.length != 0) {
                List<Integer> list = new ArrayList<>();

                for (String string : array) {
                    try {
                        list.add(Integer.parseInt(string));
                    } catch (NumberFormatException ex) {
                        LogUtils.logWtf("");
                    }
                }
                return list;
            }
        }
        return null;
    }

    public long getLong(String key) {
        return getLongWithDefault(key, -1L);
    }

    public String getStringValue(String key) {
        return this.getStringOrEmpty(key);
    }

    public final void remove2(String key) {
        // apply updates memory at once and persists asynchronously, with no success result;
        // removeSync is the blocking form.
        this.preferences.edit().remove(key).apply();
    }

    public void putInt(String key, int value) {
        this.putString2(key, String.valueOf(value));
    }

    public double getDouble(String key) {
        return getDoubleWithDefault(key, -1.0D);
    }

    private double safeParseDouble(String s, double defaultValue) {
        // Unlike safeParseInt, a failure here is not logged.
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    private int safeParseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            LogUtils.logWtf(TAG, "parseInt failed");
            return defaultValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        this.putString2(key, String.valueOf(value));
    }

    public void putDouble(String key, double value) {
        this.putString2(key, String.valueOf(value));
    }

    public final void putString2(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    public void putString(String key, String value) {
        this.putString2(key, value);
    }

    public void remove(String key) {
        this.remove2(key);
    }

    public int getIntWithDefault(String key, int defaultValue) {
        String result = this.getStringOrEmpty(key);
        // An empty or missing value gives defaultValue without any parse attempt.
        return TextUtils.isEmpty(result) ? defaultValue : safeParseInt(result, defaultValue);
    }

    public void putLong(String key, long value) {
        this.putString2(key, String.valueOf(value));
    }

    public final String getStringOrEmpty(String key) {
        return this.preferences.getString(key, "");
    }

    public final boolean removeSync(String key) {
        // commit blocks until the write finishes and returns whether it succeeded.
        return this.preferences.edit().remove(key).commit();
    }

    public Map<String, ?> getAll() {
        return this.preferences.getAll();
    }

    public double getDoubleWithDefault(String key, double defaultValue) {
        String result = this.getStringOrEmpty(key);
        return TextUtils.isEmpty(result) ? defaultValue : safeParseDouble(result, defaultValue);
    }

    public long getLongWithDefault(String key, long defaultValue) {
        String result = this.getStringOrEmpty(key);
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        } else {
            try {
                return Long.parseLong(result);
            } catch (NumberFormatException ex) {
                LogUtils.logWtf("LangSharePref", "getlong failed");
                return defaultValue;
            }
        }
    }

    public void putIntArray(String key, Integer[] array) {
        this.putIntList(key, Arrays.asList(array));
    }

    public int[] getIntArrayWithDefault(String key, int[] defaultValue) {
        List<Integer> result = this.getIntList(key);
        if (result != null && result.size() != 0) {
            // The caller's array is reused when it is long enough, and that same array is
            // returned. Elements past the stored list keep their old values, so a default of
            // {9,9,9} with stored "1,2" returns {1,2,9}. A missing or empty list returns null, not
            // defaultValue.
            if (defaultValue == null || result.size() > defaultValue.length) {
                defaultValue = new int[result.size()];
            }

            int i = 0;

            for (int value : result) {
                defaultValue[i] = value;
                ++i;
            }

            return defaultValue;
        } else {
            return null;
        }
    }

    public void putIntList(String key, List<Integer> list) {
        // A null or empty list writes nothing, so any value already under the key stays.
        if (list != null && list.size() != 0) {
            this.putString2(key, TextUtils.join(LIST_SEPARATOR, list));
        }
    }

    public final boolean putStringCommit(String key, String value) {
        return this.preferences.edit().putString(key, value).commit();
    }

    public void clear2() {
        this.preferences.edit().clear().apply();
    }

    public boolean contains(String key) {
        // A null or empty key counts as absent without touching the store.
        return key != null && key.length() != 0 ? this.preferences.contains(key) : false;
    }

    public void putObject(String key, Object value) {
        try {
            // A serialization error is logged and nothing is written, so the old value remains.
            String json = JSON.toJSONString(value);
            this.putString2(key, json);
        } catch (Exception ex) {
            LogUtils.logWtf(TAG, "putObject ERROR");
        }

    }

    public Object getObject(String key, Class clazz) {
        String value = this.getString(key, "");
        // Parses the stored JSON into clazz. Unlike putObject, parse errors propagate to the
        // caller.
        return JSON.parseObject(value, clazz);
    }

}
