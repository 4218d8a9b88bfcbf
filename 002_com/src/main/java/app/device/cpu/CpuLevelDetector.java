/*
 * Works out a device performance level once and keeps it in CommonPrefs under the key below.
 * getLevel checks the in-memory field first, then the stored preference, and only then calls
 * computeLevel. computeLevel reads a JSON table from the "cpu_list" asset, which maps hardware
 * identifiers to levels. It then looks up system properties in that table: board platform first,
 * then chip name, then architecture. Any level that is not found or is not positive becomes
 * LEVEL_HIGH.
 */
package app.device.cpu;

import android.content.Context;

import app.pref.CommonPrefs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * <b>Summary:</b>
 * 设备分级策略：
 * LOW: 弱设备
 * MID: 中端设备
 * HIGH：高端设备
 */


public class CpuLevelDetector {
    /**
     * Level values are 1, 2 and 4, so a stored level of zero or below never matches a real level.
     */
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MID = 2;
    public static final int LEVEL_HIGH = 4;
    private static final String CPU_LEVEL_KEY = "im_cup_level";
    /**
     * Zero means no level is loaded yet in this instance; getLevel replaces it with a positive
     * value once one is computed.
     */
    private int cachedLevel = 0;

    /**
     * SOURCE retention means the annotation is dropped at compile time; it only marks ints that
     * hold a level.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CpuLevel {

    }

    @CpuLevel
    private int computeLevel(Context context) {

        HashMap<String, Integer> cpuTablesMap = loadCpuTable(context);
        String platForm = readSystemProperty("ro.board.platform");

        @CpuLevel int cpuLevel = 0;

        if (cpuTablesMap != null) {
            if (cpuTablesMap.containsKey(platForm)) {
                cpuLevel = cpuTablesMap.get(platForm);
            } else {
                cpuLevel = lookupLevel(cpuTablesMap);
            }
        }
        // A table hit of 0 or below, or a missing table, becomes LEVEL_HIGH, so the result is
        // always positive.
        return cpuLevel > 0 ? cpuLevel : LEVEL_HIGH;
    }

    private HashMap<String, Integer> loadCpuTable(Context context) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cpu_list")));
            String line;
            // Lines are joined without separators, which does not matter for JSON spread over
            // several lines.
            while ((line = reader.readLine()) != null)
                builder.append(line);
        } catch (IOException e) {
            // On a read error, whatever text was read so far is still handed to the JSON parser.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return JSON.parseObject(builder.toString(), new TypeReference<HashMap<String, Integer>>() {
        });
    }

    public int getLevel(Context context) {
        // After a restart the field is zero, so the stored value is read before anything is
        // recomputed.
        if (cachedLevel == 0) {
            cachedLevel = CommonPrefs.getInstance().getInt(CPU_LEVEL_KEY);
        }

        if (cachedLevel > 0) {
            return cachedLevel;
        }
        // Only reached when no positive level was cached or stored; computeLevel never returns
        // zero, so later calls return at the check above.
        cachedLevel = computeLevel(context);
        CommonPrefs.getInstance().putInt(CPU_LEVEL_KEY, cachedLevel);
        return cachedLevel;
    }

    private String readSystemProperty(String platFormProperty) {
        String platForm;
        try {
            // android.os.SystemProperties is reached by reflection. Any failure (missing class,
            // method or access) yields an empty string instead of throwing.
            Class<?> clazz = Class.forName("android.os.SystemProperties");

            Method getMethod = clazz.getMethod("get", String.class);

            platForm = (String) getMethod.invoke(null, platFormProperty);
        } catch (Exception e) {
            e.printStackTrace();
            platForm = "";
        }
        return platForm;
    }

    @CpuLevel
    private int lookupLevel(HashMap<String, Integer> tables) {
        // Fallback when the platform is not in the table: for example, if the platform misses but
        // the chip name maps to 1, the result is LEVEL_LOW.
        String chipName = readSystemProperty("ro.chipname");
        if (tables.containsKey(chipName)) {
            return tables.get(chipName);
        }

        String architecture = readSystemProperty("ro.arch");
        if (tables.containsKey(architecture)) {
            return tables.get(architecture);
        }

        return LEVEL_HIGH;
    }
}
