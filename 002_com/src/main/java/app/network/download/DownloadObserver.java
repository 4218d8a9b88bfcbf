/*
 * Takes each response body delivered to onNext and writes it to a fixed directory and file name
 * through FileDownloader on an IO thread. Each progress step is relayed to the Android main
 * thread. Subclasses implement onProgress and reportError. Upstream errors reach handleError
 * through ErrorObserver.onError. Exceptions thrown while saving are posted through the TYPE_MAIN
 * handler to the same handleError, so both kinds end in reportError.
 */
package app.network.download;

import app.log.ExecutorUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public abstract class DownloadObserver extends ErrorObserver {
    private String fileName;
    private String directory;

    public DownloadObserver(String directory, String fileName) {
        this.fileName = fileName;
        this.directory = directory;
    }

    @Override
    protected void handleError(String error) {
        reportError(error);
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        setDisposable(d);
    }

    @Override
    public void onNext(final ResponseBody responseBody) {
        // Saving runs on Schedulers.io so the blocking file copy does not occupy the thread that
        // delivered the body.
        Observable.just(responseBody).subscribeOn(Schedulers.io()).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody body) throws Exception {
                FileDownloader fileDownloader = new FileDownloader();
                fileDownloader.saveFile(body, directory, fileName, new DownloadListener() {
                    @Override
                    public void onProgress(final long sum, final long total, final int progress, final boolean status, final String filePath) {
                        // progress is handed over to the main thread
                        Observable.just(Integer.valueOf(progress)).hide().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // Runs once per written chunk; the int percent widens to the float
                                // parameter of the abstract method.
                                DownloadObserver.this.onProgress(sum, total, progress, status, filePath);
                            }
                        });
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable throwable) throws Exception {
                // Save failures, including IOException from saveFile, reach handleError only as
                // their message.
                ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(new Runnable() {
                    @Override
                    public void run() {
                        handleError(throwable.getMessage());
                    }
                });
            }
        });
    }


    protected abstract void onProgress(long sum, long total, float progress, boolean status, String filePath);

    protected abstract void reportError(String error);

    @Override
    public void onComplete() {
    }

    /**
     * Receives the upstream Disposable from onSubscribe; it is empty here, and a subclass may
     * override it to keep the subscription.
     */
    protected void setDisposable(Disposable d) {
    }
}
