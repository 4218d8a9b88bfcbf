/*
 * Decodes percent escapes and plus signs as UTF-8 with URLDecoder; on an unsupported charset the
 * input comes back unchanged.
 */
package app.log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtils {

    public static String urlDecode(String url) {
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
