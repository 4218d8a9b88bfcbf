/*
 * Wraps OkHttp client setup behind a lazily created singleton. The builder-backed setters
 * (interceptors, socket factory, cache, dispatcher, pool, DNS, cookie jar) write straight into one
 * shared OkHttpClient.Builder, and build and getClient make clients from it. The field-backed
 * setters (timeouts, cache flag and size, logging, retry, SSL) take effect only through
 * createConfiguredBuilder, which builds a fresh builder from them. Each setter returns this for
 * chaining.
 */
package app.net;

import android.util.Log;

import app.config.StorageConfig;
import app.network.intercept.CacheInterceptor;
import app.network.intercept.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.OkHttpClient.Builder;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.Dns;

public final class HttpClient {

    private boolean loggingEnabled = true;
    private boolean cacheEnabled = false;
    private boolean retryEnabled = true;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    /**
     * 100 MiB, that is 104857600 bytes; used for the disk cache only when cacheEnabled is true.
     */
    private long cacheSize = 100 * 1024 * 1024;
    /**
     * Volatile so that a builder published by the double-checked creation is seen fully by other
     * threads.
     */
    private volatile Builder clientBuilder;
    private SslHelper.SslConfig sslConfig;
    private static volatile HttpClient instance;

    /**
     * Replaces the shared builder with a copy of the given client's settings; later builder-backed
     * setters add to that copy.
     */
    @Deprecated
    public static synchronized void setClient(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("WTF?");
        }

        HttpClient.getInstance().clientBuilder = client.newBuilder();
    }

    /**
     * Double-checked locking on the class object, so the shared builder is created at most once.
     */
    private Builder getOrCreateBuilder() {
        if (clientBuilder == null) {
            synchronized (HttpClient.class) {
                if (clientBuilder == null) {
                    clientBuilder = new Builder();
                }
            }
        }

        return clientBuilder;
    }

    /**
     * Get an OkHttpClient instance built from the shared HttpClient's builder
     *
     * @return OkHttpClient instance
     */
    public static OkHttpClient getClient() {
        // Each call builds a new OkHttpClient from the shared builder's current state.
        return HttpClient.getInstance().build();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a client and then derives a builder from it, so changes to the returned builder leave
     * the shared one untouched.
     */
    public static Builder newBuilder() {
        return getClient().newBuilder();
    }

    /**
     * Adding an interceptor equal to one already registered does nothing, so repeated calls don't
     * stack duplicates.
     */
    public HttpClient addNetworkInterceptor(Interceptor interceptor) {
        if (!getOrCreateBuilder().networkInterceptors().contains(interceptor)) {
            getOrCreateBuilder().addNetworkInterceptor(interceptor);
        }

        return this;
    }

    /**
     * In seconds; createConfiguredBuilder replaces zero or negative values with 10.
     */
    public HttpClient setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }


    public HttpClient setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public HttpClient addInterceptor(Interceptor interceptor) {
        if (!getOrCreateBuilder().interceptors().contains(interceptor)) {
            getOrCreateBuilder().addInterceptor(interceptor);
        }

        return this;
    }

    public HttpClient setSocketFactory(SocketFactory socketFactory) {
        getOrCreateBuilder().socketFactory(socketFactory);
        return this;
    }

    public HttpClient setCache(Cache cache) {
        getOrCreateBuilder().cache(cache);
        return this;
    }

    public HttpClient setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpClient setDispatcher(Dispatcher dispatcher) {
        getOrCreateBuilder().dispatcher(dispatcher);
        return this;
    }

    public HttpClient setConnectionPool(ConnectionPool connectionPool) {
        getOrCreateBuilder().connectionPool(connectionPool);
        return this;
    }

    public HttpClient addDns(Dns dns) {
        getOrCreateBuilder().dns(dns);
        return this;
    }

    public HttpClient addCookieJar(CookieJar cookieJar) {
        getOrCreateBuilder().cookieJar(cookieJar);
        return this;
    }

    // 是否启用默认的缓存策略
    public HttpClient setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public HttpClient setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    public HttpClient setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
        return this;
    }

    /**
     * Application interceptors run in the order header, logging, cache; the cache interceptor is
     * also added as a network interceptor, so it sees both the request before the cache and the
     * response coming from the network.
     */
    public Builder createConfiguredBuilder() {
        final Builder builder = new Builder();
        builder.retryOnConnectionFailure(retryEnabled);
        builder.addInterceptor(new HeaderInterceptor());

        if (loggingEnabled) {
            // Level BODY logs headers and full bodies, each line at error level.
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                    new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            Log.e("ServiceGenerator", message);
                        }
                    }
            ).setLevel(HttpLoggingInterceptor.Level.BODY);

            builder.addInterceptor(httpLoggingInterceptor);
        }

        if (cacheEnabled) {
            CacheInterceptor cacheInterceptor = new CacheInterceptor();
            // Requires StorageConfig.initDirectories to have set the http directory before this
            // runs.
            Cache cache = new Cache(
                    StorageConfig.getInstance().getHttpDir(),
                    cacheSize
            );

            builder.addInterceptor(cacheInterceptor).addNetworkInterceptor(cacheInterceptor).cache(cache);
        }

        // For example, 0 gives 10 seconds and 15 gives 15 seconds.
        builder.connectTimeout(connectTimeout <= 0 ? 10 : connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout <= 0 ? 10 : readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout <= 0 ? 10 : writeTimeout, TimeUnit.SECONDS);

        // Without an sslConfig, OkHttp's own default TLS setup applies.
        if (sslConfig != null) {
            builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
        }

        return builder;
    }

    public HttpClient setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;

        return this;
    }

    public HttpClient useDefaultSsl() {
        this.sslConfig = SslHelper.createDefaultSslConfig();
        return this;
    }

    /**
     * Uses only the shared builder, so the field-backed settings are not applied here.
     */
    public OkHttpClient build() {
        return getOrCreateBuilder().build();
    }
}
