/*
 * Provides one process-wide Retrofit instance. It uses RxJava2 call adapters, FastJson conversion
 * and a shared OkHttpClient. getInstance creates it lazily with double-checked locking.
 * buildClient lazily builds the single OkHttpClient that every ApiClient passes to Retrofit.
 * upload is a shortcut that builds UploadApi from that Retrofit and applies the app's scheduler
 * transformer.
 */
package app.net.http;

import app.convert.FastJsonConverterFactory;
import app.net.HttpClient;
import app.network.download.SchedulerTransformers;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {
    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance.
     */
    private static volatile ApiClient instance;
    private static String baseUrl = "https://api.github.com/";
    private static volatile OkHttpClient client;

    private Retrofit retrofit;


    /**
     * Every construction shares the same static OkHttpClient, but each one builds its own
     * Retrofit.
     */
    public ApiClient() {
        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.createDefault())
                .baseUrl(baseUrl)
                .client(buildClient())
                .build();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }


    /**
     * The client is built only while the field is still null; later calls return the same object.
     * Timeouts are all 30, caching is on and logging is off.
     */
    public static OkHttpClient buildClient() {
        if (client == null) {
            HttpClient httpClient = new HttpClient();
            client = httpClient.setConnectTimeout(30)
                    .setReadTimeout(30)
                    .setWriteTimeout(30)
                    .useDefaultSsl()
                    .setCacheEnabled(true)
                    .setLoggingEnabled(false)
                    .createConfiguredBuilder().build();

        }
        return client;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public static Observable<ResponseBody> upload(String url, RequestBody image, String cacheControl) {
        return ApiClient.getInstance().getRetrofit().create(UploadApi.class)
                .upload(url, image, cacheControl)
                .compose(SchedulerTransformers.singleSchedulers());
    }
}
