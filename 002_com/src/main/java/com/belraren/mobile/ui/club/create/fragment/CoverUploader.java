/*
 * Uploads a cover image for a club with two chained requests. It first asks the repository for an
 * upload config, and then sends the image file as an image/jpeg body to the URL in that config.
 * Every subscription is added to the injected CompositeDisposable, so the owner can cancel both
 * steps by disposing it. Results reach the caller only through the optional UploadCallback.
 */
package com.belraren.mobile.ui.club.create.fragment;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.model.club.ResponseUploadUrl;
import com.belraren.mobile.ui.club.repository.ClubRepository;

import app.net.http.ApiClient;
import app.net.http.ProgressListener;
import app.net.http.ProgressRequestBody;
import app.net.observer.SingleGeneralObserver;
import app.net.observer.ValueObserver;
import app.log.LogUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

class CoverUploader {

    private static final String TAG = "CoverUploader";
    private ClubRepository repository;
    private CompositeDisposable disposables;

    /**
     * Both dependencies are held for the uploader's lifetime, and the disposables are shared with
     * the owner.
     */
    CoverUploader(ClubRepository repository, CompositeDisposable disposables) {
        this.repository = repository;
        this.disposables = disposables;
    }

    /**
     * Uploading takes two steps: first an upload URL is requested for clubId, then the file at
     * imagePath is sent to it. A null club id or path fails at once, without any network call.
     */
    void upload(String clubId, final String imagePath, final UploadCallback callback) {
        if (imagePath == null || clubId == null) {
            LogUtils.logVerbose(TAG, "no data to upload");
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // The second step starts only from handleValue, so the file is never read unless an upload
        // config has arrived.
        repository.getUploadUrl(clubId).subscribe(new SingleGeneralObserver<ResponseUploadUrl>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Disposing the shared container cancels this request, and then no callback method
                // runs.
                disposables.add(d);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logWtf(TAG, e.getMessage());
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void handleValue(ResponseUploadUrl responseUploadUrl) {
                // A response without upload_config ends the flow with onError.
                if (responseUploadUrl != null && responseUploadUrl.upload_config != null) {
                    uploadImage(imagePath, responseUploadUrl.upload_config, callback);
                } else if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * The file is wrapped without first checking that it exists. The body is labeled image/jpeg
     * whatever the actual image format is.
     */
    private void uploadImage(String imagePath, final ResponseUploadUrl.UploadConfig config, final UploadCallback callback) {
        File file = new File(imagePath);
        // Progress events are received but ignored, so the caller learns only the final result.
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength) {

            }
        };

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(
                RequestBody.create(MediaType.parse(
                        "image/jpeg"), file), listener);

        ApiClient.upload(config.url, progressRequestBody, null)
                .subscribe(new ValueObserver<ResponseBody>() {
                    @Override
                    public void onDisposable(io.reactivex.disposables.Disposable d) {
                        super.onDisposable(d);

                        // The upload subscription goes into the same container as the URL request,
                        // so one dispose stops either step.
                        disposables.add(d);
                    }

                    @Override
                    protected void notifyError(String errorMsg) {
                        // The error message is only logged, and the caller gets onError with no
                        // reason attached.
                        LogUtils.logWtf(TAG, String.format("uploadImage.onError() msg=%s", errorMsg));
                        if (callback != null) {
                            callback.onError();
                        }

                    }

                    @Override
                    protected void handleValue(ResponseBody response) {
                        // Any response value counts as success, and the body is not inspected
                        // beyond logging.
                        LogUtils.logVerbose(TAG, String.format("uploadImage onSuccess=%s", JSON.toJSONString(response)));
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                });
    }

    /**
     * Both methods take no arguments. Failures from a null input, the URL request, a missing
     * config and the upload all arrive as the same onError.
     */
    public interface UploadCallback {
        void onSuccess();

        void onError();
    }
}
