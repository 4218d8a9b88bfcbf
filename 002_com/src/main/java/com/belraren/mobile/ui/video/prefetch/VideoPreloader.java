/*
 * Pulls video data through the local proxy-cache server ahead of playback. preload debounces calls
 * on the main thread for two seconds. A CacheWarmTask then waits up to 60 seconds for the
 * currently playing URL to be fully cached, maps each source to its loopback proxy URL, and hands
 * one PrefetchTask per URL to a four-thread fetch pool that reads and discards the body. Each
 * preload first cancels the prefetch tasks queued so far, and a shared lock keeps that
 * cancellation from interleaving with enqueueing.
 */
package com.belraren.mobile.ui.video.prefetch;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.config.StorageConfig;
import app.log.NetworkUtils;
import app.log.StringUtils;

import com.danikula.videocache.CacheListener;
import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.video.preload.queue.LIFOLinkedBlockingDeque;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoPreloader {

  /**
   * Two scheduler threads let a CancelPendingTask run while a CacheWarmTask is blocked waiting, so
   * the shared lock, not the pool, orders their access to pendingTasks.
   */
  private static final int SCHEDULER_THREADS = 2;
  private static final int FETCH_THREADS = 4;
  /**
   * Each preload call restarts this wait: calls at 0 ms and 1500 ms give a single run, with the
   * second URL set, at 3500 ms.
   */
  private static final int DEBOUNCE_DELAY_MS = 2000;

  /**
   * Every PrefetchTask handed to the fetch pool, kept so a later preload can flag it cancelled;
   * entries stay until CancelPendingTask drains them, finished or not.
   */
  private Queue<Runnable> pendingTasks;
  private ExecutorService fetchExecutor;
  private ExecutorService schedulerExecutor;
  /**
   * When true, the first batch of started tasks shuts both pools down and sets stopped, so later
   * preload calls return at once.
   */
  private boolean shutdownWhenDone;
  private volatile boolean stopped = false;
  private ReentrantLock lock;

  private Handler mainHandler;
  private DebouncedPrefetchTask debouncer;

  private OkHttpClient httpClient;

  /**
   * prefetch video source
   */
  public void preload(String... rawUrls) {
    // stopped is set only together with shutting both pools down, and a shut-down pool rejects new
    // work, so return before submitting.
    if (stopped) {
      return;
    }

    if (StringUtils.isEmpty(rawUrls)) {
      return;
    }

    // Cancelling and removing the pending debounced run happen even when offline, so stale
    // prefetches stop whatever the network state.
    schedulerExecutor.submit(new CancelPendingTask());
    mainHandler.removeCallbacks(debouncer);

    if (!NetworkUtils.isNetworkConnected(StorageConfig.getInstance().getContext())) {
      return;
    }

    // The debouncer is one reusable Runnable, so the newest URLs overwrite earlier ones before it
    // is posted again.
    debouncer.setUrls(rawUrls);
    mainHandler.postDelayed(debouncer, DEBOUNCE_DELAY_MS);
  }

  private static volatile VideoPreloader instance;

  /**
   * Double-checked lazy singleton; the volatile field publishes the built instance to other
   * threads. This shared instance passes false, so it never shuts itself down.
   */
  public static VideoPreloader getInstance() {
    if (instance == null) {
      synchronized (VideoPreloader.class) {
        if (instance == null) {
          instance = new VideoPreloader(false);
        }
      }
    }
    return instance;
  }

  /**
   * @param shutdownWhenDone shutdown this preloader when finished preloading.
   */
  public VideoPreloader(boolean shutdownWhenDone) {
    this.shutdownWhenDone = shutdownWhenDone;
    lock = new ReentrantLock();

    pendingTasks = new ConcurrentLinkedQueue();

    // Four core and four maximum threads, so extra PrefetchTasks wait in the supplied deque until
    // a thread frees up.
    fetchExecutor = new ThreadPoolExecutor(
        FETCH_THREADS,
        FETCH_THREADS,
        0L,
        TimeUnit.MILLISECONDS,
        new LIFOLinkedBlockingDeque(),
        Executors.defaultThreadFactory());

    schedulerExecutor = Executors.newFixedThreadPool(SCHEDULER_THREADS);

    // Bound to the main looper, so the debouncer runs on the UI thread and only hands work to the
    // scheduler pool.
    mainHandler = new Handler(Looper.getMainLooper());
    debouncer = new DebouncedPrefetchTask();

    // Twelve-second timeouts bound how long a fetch thread can block on a stalled connection or
    // read.
    httpClient = new OkHttpClient.Builder().connectTimeout(12L, TimeUnit.SECONDS)
        .readTimeout(12L, TimeUnit.SECONDS)
        .writeTimeout(12L, TimeUnit.SECONDS)
        .build();
  }

  /**
   * Prefetch task that debounced.
   */
  final class DebouncedPrefetchTask implements Runnable {
    private String[] urls;
    private CacheWarmTask task;

    public void setUrls(String... rawUrls) {
      this.urls = rawUrls;
    }

    @Override
    public void run() {
      if (StringUtils.isEmpty(urls)) {
        return;
      }
      // Cancel the last request.
      if (task != null) {
        // cancel also releases the old task's latch, so a run still waiting for the playing video
        // wakes at once and returns without queuing fetches.
        task.cancel();
      }
      // A fresh task per run, because its latch and cancelled flag are single-use.
      task = new CacheWarmTask(urls);
      schedulerExecutor.submit(task);
    }
  }

  /**
   * Waits for the proxy cache, then queues prefetch tasks for the proxied urls.
   */
  final class CacheWarmTask implements Runnable, CacheListener {
    private String[] urls;
    /** Video to download. */
    private String url;
    private Queue<String> pendingUrls;
    /**
     * Counted down by a fully cached playing video or by cancel; either releases waitForCache.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    private volatile boolean cancelled = false;

    public CacheWarmTask(String... rawUrls) {
      this.urls = rawUrls;
      this.pendingUrls = new ConcurrentLinkedQueue();
    }

    @Override
    public void run() {
      if (StringUtils.isEmpty(urls)) {
        return;
      }

      url = LangApplication.getProxyCacheServer().getPlayingUrl();

      // Wait only when something is playing and not yet cached; an empty playing URL goes straight
      // to queuing.
      if (needsDownload()) {
        waitForCache();
      }

      // Covers a cancel that arrived during the wait, which also released the latch early.
      if (cancelled) {
        return;
      }

      collectCacheUrls();
      if (!cancelled && !StringUtils.isEmpty(pendingUrls)) {
        startTasks();
      }
    }

    private void collectCacheUrls() {
      int length = urls.length;
      for (int i = 0; i < length; i++) {
        String flvUrl = urls[i];
        if (StringUtils.isEmpty(flvUrl)) {
          continue;
        }

        String m3u8Source = LangApplication.getProxyCacheServer().getProxyUrl(flvUrl);
        // Only proxy URLs on the loopback address are fetched; anything else the proxy returns is
        // skipped.
        if (!StringUtils.isEmpty(m3u8Source) &&  m3u8Source.startsWith("http://127.0.0.1")) {
          pendingUrls.offer(m3u8Source);
        }
      }
    }

    private boolean needsDownload() {
        return !StringUtils.isEmpty(url)
            && !LangApplication.getProxyCacheServer().isCached(url);
    }

    private void startTasks() {
      lock.lock();
      try {
        // All of this batch is recorded and executed under the lock, so a concurrent
        // CancelPendingTask sees either none or all of it.
        while (!pendingUrls.isEmpty()) {
          String url = pendingUrls.poll();
          PrefetchTask task = new PrefetchTask(url);
          pendingTasks.offer(task);
          fetchExecutor.execute(task);
        }
        // shutdown lets tasks already submitted finish but refuses new ones.
        if (shutdownWhenDone) {
          schedulerExecutor.shutdown();
          fetchExecutor.shutdown();
          stopped = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        lock.unlock();
      }
    }

    private void waitForCache() {
      LangApplication.getProxyCacheServer().registerCacheListener(this, url);
      try {
        // Bounded at 60 seconds; on timeout or interrupt the run still queues prefetches unless
        // cancelled.
        readyLatch.await(60L, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      LangApplication.getProxyCacheServer().unregisterCacheListener(this, url);
    }

    public void cancel() {
      cancelled = true;
      if (readyLatch != null) {
        readyLatch.countDown();
      }

    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
      // Partial progress is ignored; only a complete file releases the waiting run.
      if (percentsAvailable == 100) {
        readyLatch.countDown();
      }
    }
  }

  /**
   * Cancels the prefetch tasks queued so far.
   */
  final class CancelPendingTask implements Runnable {

    @Override
    public void run() {
      lock.lock();
      try {
        // A flagged task still queued in the fetch pool returns as soon as it starts; one
        // mid-download stops at its next check.
        while (!pendingTasks.isEmpty()) {
          Runnable task = pendingTasks.poll();
          if (task instanceof PrefetchTask) {
            ((PrefetchTask)task).cancel();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        lock.unlock();
      }

    }
  }

  /**
   * Task that downloads video file.
   */
  final class PrefetchTask implements Runnable {

    /**
     * Size of both the buffered stream and the read chunk.
     */
    static final int BUFFER_SIZE = 8 * 1024;
    volatile boolean cancelled;
    String url;
    Call call = null;

    public PrefetchTask(String url) {
      this.url = url;
      this.cancelled = false;
    }

    public String getUrl() {
      return url;
    }

    public void cancel() {
      cancelled = true;
    }

    @Override
    public void run() {

      InputStream input = null;
      Response response = null;
      try {
        if (cancelled) {
          return;
        }
        Log.d("StreamPreFetcher", "Proxy:" + url);
        Request.Builder httpRequestBuilder = new Request.Builder().get().url(url);
        call = httpClient.newCall(httpRequestBuilder.build());
        response = call.execute();
        // Cancel only sets a flag and does not interrupt a blocking execute or read, so it is
        // checked before the request, after the response, and after each chunk.
        if (cancelled) {
          return;
        }
        input = new BufferedInputStream(response.body().byteStream(), BUFFER_SIZE);
        byte[] buffer = new byte[BUFFER_SIZE];

        // Bytes are read only to pull the stream through the proxy; the buffer is never used, and
        // -1 marks end of stream.
        while (true) {
          int readSize = input.read(buffer, 0, buffer.length);
          if (readSize == -1) {
            break;
          }
          if (cancelled) {
            return;
          }
        }
        // download finished.
      } catch (IOException e) {
        Log.e("StreamPreFetcher", "IOException:" + e.getMessage());
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {

        // Runs on every exit, including cancellation returns: the call is cancelled, then stream
        // and response are closed.
        try {
          if (call != null) {
            call.cancel();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (input != null) {
          try {
            input.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        if (response != null) {
          try {
            response.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
