/*
 * Downloads one prop file into the video cache directory and tracks which prop ids are in flight,
 * using a static list shared by all instances. download registers the id, starts the Retrofit
 * download and hands the subscription to the caller's CompositeDisposable. When the observer
 * finishes, it removes the id and reports success or failure.
 */
package com.belraren.mobile.ui.record.dialog;

import com.belraren.mobile.ui.record.ThumbnailUtils2;

import app.log.StringUtils;
import app.network.download.RetrofitClient;
import app.network.download.DownloadObserver;
import app.network.download.ProgressListener;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PropDownloader {
    /**
     * An id appears at most once. It is removed on error or on completion. isDownloading reads
     * this list so that a newly filled adapter can show a download that is already running.
     */
    public static List<String> downloadingIds = new ArrayList<>();
    private String propId;
    private String url;

    public PropDownloader(String propId, String url) {
        this.propId = propId;
        this.url = url;
    }

    public static boolean isDownloading(String propId) {
        return downloadingIds.contains(propId);
    }

    public void download(DownloadCallback callback, ProgressListener listener, CompositeDisposable compositeDisposable) {
        // An empty id or url returns without starting anything and without calling the callback.
        if(StringUtils.isEmpty(propId) || StringUtils.isEmpty(url)) {
            return;
        }
        if(!downloadingIds.contains(propId)) {
            downloadingIds.add(propId);
        }
        // A null progress listener is replaced by a no-op one, so the download always receives a
        // listener.
        if(null == listener) {
            listener = (bytesRead, contentLength, done) -> {};
        }
        ProgressListener finalListener = listener;
        RetrofitClient.download(url, finalListener)
                .subscribe(new DownloadObserver(ThumbnailUtils2.getVideoCacheDir().toString(), propId) {
                    @Override
                    protected void setDisposable(Disposable disposable) {
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    protected void reportError(String error) {
                        downloadingIds.remove(PropDownloader.this.propId);
                        if(null !=  callback) {
                            callback.onFinished(false);
                        }
                    }

                    @Override
                    protected void onProgress(long instant, long total, float progress, boolean completed, String tempFilePath) {
                        // Progress calls before completion are ignored. Only the completed call
                        // clears the id and reports success.
                        if(completed) {
                            downloadingIds.remove(PropDownloader.this.propId);
                            if(null != callback) {
                                callback.onFinished(true);
                            }
                        }
                    }
                });
    }
    public interface DownloadCallback {
        void onFinished(boolean success);
    }
}
