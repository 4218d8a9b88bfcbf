/*
 * Builds a new OkHttp client and Retrofit instance for each download. The client's interceptor
 * wraps every response body in ProgressResponseBody, so the given listener sees bytes as they are
 * read. download then issues the streaming GET and applies the shared scheduler transformer.
 */
package app.network.download;

import app.convert.FastJsonConverterFactory;
import app.net.HttpClient;

import io.reactivex.Observable;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {
    /**
     * Each create call overwrites these static fields, so they hold only the most recently built
     * client and Retrofit.
     */
    private volatile static OkHttpClient okHttpClient;
    private volatile static Retrofit retrofit;
    private static String baseUrl = "https://api.github.com/";

    public static OkHttpClient createOkHttpClient(final ProgressListener progressListener) {
        okHttpClient = new HttpClient()
                .setConnectTimeout(30L).setReadTimeout(30L).setWriteTimeout(30L).useDefaultSsl().setCacheEnabled(true).setLoggingEnabled(false)
                .createConfiguredBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The interceptor proceeds first, then swaps in the wrapped body, so
                        // progress follows the caller's reading of it.
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse
                                .newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                .build();
                    }
                })
                .build();
        return okHttpClient;
    }


    public static Retrofit createRetrofit(ProgressListener listener) {
        OkHttpClient okHttpClient = createOkHttpClient(listener);
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        return retrofit;
    }

    public static Observable<ResponseBody> download(String url, ProgressListener listener) {
        // Each call builds a new client, so the listener is bound to this request alone.
        Retrofit retrofit = createRetrofit(listener);
        return retrofit.create(DownloadService.class)
                .download(url)
                .compose(SchedulerTransformers.<ResponseBody>singleSchedulers());
    }
}
