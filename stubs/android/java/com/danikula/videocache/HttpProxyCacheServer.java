// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache, a patched fork; not served by
// any registry): a small local HTTP proxy on 127.0.0.1. getProxyUrl hands out a proxied URL (or the cache file
// once it is complete); a request through the proxy is served from the cache file, or fetched from the origin and
// written to the cache while it is passed on. The fork's extra members keep the URL that is playing.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.danikula.videocache.headers.HeaderInjector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final HeaderInjector headerInjector;
    /**
     * Cache files are never evicted here, unlike the library's LRU cache, which has a size limit
     * of 512 MB by default.
     */
    private final Md5FileNameGenerator names = new Md5FileNameGenerator();
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private ServerSocket serverSocket;
    private volatile String playingUrl;

    private HttpProxyCacheServer(File cacheDir, HeaderInjector headerInjector) {
        this.cacheDir = cacheDir;
        this.headerInjector = headerInjector;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            pool.submit(this::acceptLoop);
        } catch (IOException e) {
            serverSocket = null;
        }
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        if (serverSocket == null) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return url != null && cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        listeners.computeIfAbsent(originOf(url), k -> new CopyOnWriteArrayList<>()).add(listener);
        File file = cacheFile(originOf(url));
        if (file.exists()) {
            listener.onCacheAvailable(file, originOf(url), 100);
        }
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(originOf(url));
        if (list != null) {
            list.remove(listener);
        }
    }

    /** The fork keeps the URL being played, so that preloading waits for it. */
    public void prepare(String url) {
        playingUrl = url;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public void setPlaying(String url, boolean playing) {
        if (!playing && url != null && url.equals(playingUrl)) {
            playingUrl = null;
        } else if (playing) {
            playingUrl = url;
        }
    }

    public void reset() {
        playingUrl = null;
    }

    public void shutdown() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private String originOf(String url) {
        if (url != null && serverSocket != null && url.startsWith("http://127.0.0.1:" + serverSocket.getLocalPort() + "/")) {
            try {
                return URLDecoder.decode(url.substring(url.indexOf('/', 8) + 1), "UTF-8");
            } catch (IOException ignored) {
            }
        }
        return url;
    }

    private File cacheFile(String url) {
        return new File(cacheDir, names.generate(url));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.submit(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String request = reader.readLine();
            if (request == null) return;
            // Any Range header is ignored: the whole file is sent from its first byte with the
            // origin's status, while the library answers partial requests with 206 starting at the
            // requested offset.
            String[] parts = request.split(" ");
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            OutputStream out = s.getOutputStream();
            File file = cacheFile(url);
            if (file.exists()) {
                writeHeaders(out, 200, file.length());
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out, null, 0, file, url);
                }
                return;
            }
            // Each request starts its own download, while the library shares one download among
            // clients of the same URL and resumes a partial cache file. Here, an incomplete
            // .download file is left as it is and is overwritten by the next request.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            Map<String, String> extra = headerInjector == null ? null : headerInjector.addHeaders(url);
            if (extra != null) {
                for (Map.Entry<String, String> h : extra.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            }
            long length = c.getContentLengthLong();
            writeHeaders(out, c.getResponseCode(), length);
            File temp = new File(cacheDir, file.getName() + ".download");
            try (InputStream in = c.getInputStream(); OutputStream cache = new FileOutputStream(temp)) {
                copy(in, out, cache, length, temp, url);
            }
            if (length < 0 || temp.length() == length) {
                temp.renameTo(file);
                notifyAvailable(file, url, 100);
            }
        } catch (IOException ignored) {
        }
    }

    private void copy(InputStream in, OutputStream out, OutputStream cache, long length, File file, String url) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        long done = 0;
        int n;
        int lastPercent = -1;
        while ((n = in.read(buffer)) != -1) {
            if (cache != null) cache.write(buffer, 0, n);
            done += n;
            try {
                out.write(buffer, 0, n);
            } catch (IOException clientGone) {
                if (cache == null) return;
                out = OutputStream.nullOutputStream();
            }
            if (cache != null && length > 0) {
                int percent = (int) (done * 100 / length);
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    notifyAvailable(file, url, percent);
                }
            }
        }
        out.flush();
    }

    private void notifyAvailable(File file, String url, int percent) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            for (CacheListener l : list) l.onCacheAvailable(file, url, percent);
        }
    }

    private static void writeHeaders(OutputStream out, int code, long length) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(code == 200 ? "200 OK" : code + " Error").append("\r\n");
        // Fixed in this stub, while the library sends the MIME type reported by the origin.
        sb.append("Content-Type: video/mp4\r\n");
        if (length >= 0) sb.append("Content-Length: ").append(length).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    public static final class Builder {
        private final Context context;
        private HeaderInjector headerInjector;

        public Builder(Context context) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public Builder headerInjector(HeaderInjector headerInjector) {
            this.headerInjector = headerInjector;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(StorageUtils.getIndividualCacheDirectory(context), headerInjector);
        }
    }
}
