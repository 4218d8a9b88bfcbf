/*
 * Builds pairs of an SSL socket factory and a trust manager for OkHttp, whose sslSocketFactory
 * takes both. Each public factory passes buildSslConfig a different mix of an explicit trust
 * manager, a BKS client key store and certificate streams. buildSslConfig makes optional key
 * managers, picks a trust manager (the explicit one, one from the certificates, or the platform
 * default) and initialises a TLS SSLContext with them. Two static members accept every certificate
 * chain and every host name.
 */
package app.net;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {

    /**
     * Both check methods return without throwing for any chain, and no accepted issuers are
     * reported.
     */
    public static X509TrustManager trustAllManager = new X509TrustManager() {
        @Override
        @SuppressLint("TrustAllX509TrustManager")
        public void checkClientTrusted(X509Certificate[] chain, String s) throws CertificateException {

        }

        @Override
        @SuppressLint("TrustAllX509TrustManager")
        public void checkServerTrusted(X509Certificate[] chain, String s) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

    };

    /**
     * Returns true for every host name and session.
     */
    public static HostnameVerifier allowAllHostnames = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    };

    /**
     * No key store and no certificates, so buildSslConfig falls back to the platform default trust
     * manager.
     */
    public static SslConfig createDefaultSslConfig() {
        return buildSslConfig(null, null, null);
    }

    public static SslConfig createSslConfigWithTrustManager(X509TrustManager trustManager) {
        return buildSslConfig(trustManager, null, null);
    }

    /**
     * The streams are read and then closed by createTrustManagers.
     */
    public static SslConfig createSslConfigFromCertificates(InputStream... certificates) {
        return buildSslConfig(null, null, null, certificates);
    }

    public static SslConfig createSslConfigWithKeyStore(InputStream keyStore, String keyStorePassword, InputStream... certificates) {
        return buildSslConfig(null, keyStore, keyStorePassword, certificates);
    }

    public static SslConfig createSslConfigWithKeyAndTrust(InputStream keyStore, String keyStorePassword, X509TrustManager trustManager) {
        return buildSslConfig(trustManager, keyStore, keyStorePassword);
    }


    private static SslConfig buildSslConfig(X509TrustManager trustManager, InputStream keyStore, String keyStorePassword, InputStream... trustStores) {
        SslConfig config = new SslConfig();
        try {
            // Null key managers let the SSLContext use its default key material.
            KeyManager[] keyManagers = createKeyManagers(keyStore, keyStorePassword);
            TrustManager[] trustManagers = createTrustManagers(trustStores);
            if (trustManager == null) {
                // createTrustManagers returns null only when no certificates are given, so the
                // platform default is used then.
                if (trustManagers != null) {
                    trustManager = findX509TrustManager(trustManagers);
                } else {
                    trustManager = defaultTrustManager();
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);

            config.socketFactory = sslContext.getSocketFactory();
            config.trustManager = trustManager;
        } catch (NoSuchAlgorithmException e) {
            // A missing TLS algorithm or a failed context init becomes an AssertionError rather
            // than a checked exception.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }

        return config;
    }

    // trust manager backed by the platform's trusted certificates
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException {
        try {
            TrustManagerFactory trustManagerFactory
                    = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default certificate store.
            trustManagerFactory.init((KeyStore) null);
            return findX509TrustManager(trustManagerFactory.getTrustManagers());
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    private static KeyManager[] createKeyManagers(InputStream keyStore, String keyStorePassword) {
        // Needs both the stream and the password; any load or init failure is logged and null is
        // returned, so the context runs without client keys.
        if (keyStore == null || keyStorePassword == null) return null;

        try {
            KeyStore keyStoreOne = KeyStore.getInstance("BKS");
            keyStoreOne.load(keyStore, keyStorePassword.toCharArray());

            KeyManagerFactory keyManagerFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStoreOne, keyStorePassword.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            Log.e("ssl", e.getMessage());
        }

        return null;
    }

    private static TrustManager[] createTrustManagers(InputStream... trustStore) {
        // A call with no certificates passes an empty array, so it returns null here, which
        // buildSslConfig reads as a request for the platform default.
        if (trustStore == null || trustStore.length <= 0) return null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store that holds only the entries added below.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : trustStore) {
                // Aliases are "0", "1" and so on in argument order, and every stream is closed
                // afterwards.
                keyStore.setCertificateEntry(Integer.toString(index++), cf.generateCertificate(certificate));
            }

            TrustManagerFactory trustManagerFactory
                    = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            Log.e("ssl", e.getMessage());
            // Unlike createKeyManagers, a bad certificate here stops the build with an
            // AssertionError, and the finally block still closes every stream.
            throw new AssertionError(e);
        } finally {
            for (InputStream certificate : trustStore) {
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                        Log.e("ssl", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns the first X509TrustManager in array order, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }

        return null;
    }

    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }
}
