/*
 * Runs a blocking GET on the calling thread and reports the result through the HttpCallback, using
 * readStream to read the body. intToIp separately turns a packed int into a dotted IPv4 string.
 */
package com.dravilix.encoder.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    private static final String TAG = "Yf_HttpUtil";

    public static void HttpUrlGet(String path, HttpCallback callback) {
        Log.d(TAG, "http path:" + path);
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            // Only 200 counts as success. Any other code, including other 2xx codes, goes to
            // onFailed, while timeouts and other exceptions go to onError.
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                // readStream returns null when reading fails, so onSuccess may receive null.
                callback.onSuccess(readStream(is));
            } else {
                callback.onFailed(code);
            }

        } catch (Exception e) {
            callback.onError(e);
            e.printStackTrace();
        }
    }

    public interface HttpCallback {
        void onSuccess(String value);

        void onFailed(int code);

        void onError(Exception e);
    }


    public static String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i;
            byte[] buffer = new byte[1024];
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            // The bytes are first decoded with the platform charset only to look for the gb2312
            // marker, then decoded again with the chosen charset.
            if (new String(bo.toByteArray()).contains("charset=gb2312")) {
                return new String(bo.toByteArray(), "gb2312");
            } else {
                return new String(bo.toByteArray(), "utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static String intToIp(int ip) {
        // The lowest byte comes first, so 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }
}
