/*
 * Keeps one Retrofit instance bound to ServerUrls.apiBaseUrl, with FastJson conversion and RxJava2
 * call adapters. It runs over a shared OkHttpClient that has 15-second timeouts, platform-default
 * SSL, the disk cache enabled and logging off. initRetrofit rebuilds Retrofit with the current
 * base URL, and getRetrofit builds it on first use.
 */
package app.net;

import app.convert.FastJsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

    private volatile static OkHttpClient okHttpClient;
    private volatile static Retrofit retrofit;

    public static void initRetrofit() {
        synchronized (RetrofitClient.class) {
            // Reuses the same OkHttpClient across rebuilds, so only the base URL changes.
            OkHttpClient client = RetrofitClient.getOkHttpClient();
            retrofit = new Retrofit.Builder()
                    .baseUrl(ServerUrls.apiBaseUrl)
                    .addConverterFactory(FastJsonConverterFactory.createDefault())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }
    }

    public static OkHttpClient getOkHttpClient() {
        // Built from a separate HttpClient through createConfiguredBuilder, not from the shared
        // singleton's builder; because cache is enabled, the http directory must exist first.
        if (okHttpClient == null) {
            okHttpClient = new HttpClient()
                    .setConnectTimeout(15)
                    .setReadTimeout(15)
                    .setWriteTimeout(15)
                    .useDefaultSsl()
                    .setCacheEnabled(true)
                    .setLoggingEnabled(false)
                    .createConfiguredBuilder()
                    .build();
        }
        return okHttpClient;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            RetrofitClient.initRetrofit();
        }
        return retrofit;
    }


}
