/*
 * Turns the config, value and restriction query parameters of a link into a list of H5Config
 * entries. config and value are parallel comma-separated lists: the i-th config name picks a type,
 * and the i-th value becomes that entry's keyword. restriction marks which entries are restricted.
 * Any malformed part yields an empty list, never null, and is logged through LogUtils.
 */
package app.util;

import android.net.Uri;

import com.belraren.mobile.model.record.H5Config;

import app.log.LogUtils;
import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class H5ConfigParser {

    private static final String TAG = "H5ConfigParser";

    public static List<H5Config> parseH5Configs(Uri uri) {
        String config = uri.getQueryParameter(DeepLinkParser.CONFIG);
        String value = uri.getQueryParameter(DeepLinkParser.VALUE);
        if (StringUtils.isEmpty(config)
                || StringUtils.isEmpty(value)) {
            LogUtils.logWtf(TAG, "invalid H5Config link");
            return new ArrayList<>();
        }
        String restriction = uri.getQueryParameter(DeepLinkParser.RESTRICTION);
        return buildH5Configs(config, value, restriction);
    }

    private static List<H5Config> buildH5Configs(String config, String value, String restriction) {
        List<H5Config> h5Configs = new ArrayList<>();

        String[] configArray = config.split(",");
        String[] valueArray = value.split(",");
        // A count mismatch rejects the whole link, for example config "song,faceu" with value "a".
        // String.split drops trailing empty strings, so value "a," counts as one item.
        if (configArray.length != valueArray.length) {
            LogUtils.logWtf(TAG, "invalid link format");
            return new ArrayList<>();
        }

        // restriction is matched by substring, not split. With restriction "song,location", the
        // song and location entries are flagged. A null restriction leaves every flag false.
        boolean[] restrictionList = new boolean[configArray.length];
        for (int i = 0; i < configArray.length; i++) {
            String tmpConfig = configArray[i];
            if (restriction != null && restriction.contains(tmpConfig)) {
                restrictionList[i] = true;
            }
        }

        for (int i = 0; i < configArray.length; i++) {
            String tmpConfig = configArray[i];
            // Only song, faceu and location are accepted, as types 1, 2 and 3. One unknown name
            // discards the whole list, including entries already built. Example: config
            // "song,faceu" with value "a,b" gives (1,"a") and (2,"b").
            int type = -1;
            if (DeepLinkParser.SONG.equals(tmpConfig)) {
                type = 1;
            } else if (DeepLinkParser.FACEU.equals(tmpConfig)) {
                type = 2;
            } else if (DeepLinkParser.LOCATION.equals(tmpConfig)) {
                type = 3;
            }
            if (type == -1) {
                LogUtils.logWtf(TAG, "invalid type arg");
                return new ArrayList<>();
            }

            String keyWord = valueArray[i];
            H5Config h5Config = new H5Config(type, keyWord, restrictionList[i]);
            h5Configs.add(h5Config);
        }
        return h5Configs;
    }
}
