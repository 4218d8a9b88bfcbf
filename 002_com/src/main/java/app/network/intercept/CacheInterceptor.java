package app.network.intercept;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.config.StorageConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {
    /**
     * Returns false when StorageConfig has no context, when there is no active network, or when
     * that network is not available.
     */
    public static boolean isNetworkAvailable() {
        Context context = StorageConfig.getInstance().getContext();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Checked once per request, so the request and response branches agree even if
        // connectivity changes during the call.
        boolean online = isNetworkAvailable();
        // Offline: the request asks for a cached response up to 3600 seconds (one hour) stale.
        if (!online) {
            request = request.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=3600")
                    .build();
        }
        Response originalResponse = chain.proceed(request);

        if (online){
            // Online responses carry the request's own Cache-Control directives, so cache lifetime
            // follows what the caller asked for.
            String cacheControl = request.cacheControl().toString();
            return originalResponse.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build();
        } else {
            return originalResponse.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=3600")
                    .removeHeader("Pragma")
                    .build();
        }
    }
}
