/*
 * Keeps the user's profile picture on the app's own storage. syncAvatar does nothing for a url
 * whose host is in a fixed list. Otherwise it uploads one cached image file, and downloads that
 * file first when it is absent. The download url comes from a Single that setLoginAvatar or
 * setAvatarFromUri builds from the login type, so one of them must run before a sync that has to
 * download. An upload asks the server for an upload config and sends the file to that url with its
 * headers; it then deletes the file and reloads the profile to publish the new avatar. All
 * subscriptions go into one CompositeDisposable, which cancelProcess clears.
 */
package com.belraren.mobile.ui.profile;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.personal.UploadConfig;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.login.api.LoginApi;
import com.belraren.mobile.ui.personal.PersonalApi;
import com.belraren.mobile.ui.profile.api.AvatarApi;
import com.belraren.mobile.ui.video.ResponseChecker;

import app.cache.FileCache;
import app.config.StorageConfig;
import app.net.RetrofitClient;

import app.network.download.DownloadObserver;
import app.net.http.ApiClient;
import app.net.http.ProgressRequestBody;
import app.log.LogUtils;
import app.log.StringUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Single shared instance reached through getInstance; the private constructor stops other code
 * from creating more.
 */
public class AvatarUploader {
    /**
     * Holds every subscription this uploader starts, across all syncs. clear, unlike dispose,
     * disposes them while still letting later calls add new ones.
     */
    private final CompositeDisposable disposables =
            new CompositeDisposable();
    private static final String TAG = "AvatarUploader";
    /**
     * Key given to FileCache.normalizeKey to name the cache file. The download and the upload both
     * resolve the name this way, so the file the download writes is the one the upload reads.
     */
    private static final String cacheFileKey = "k0";
    /**
     * Source of the picture url for downloads, set by setLoginAvatar. It is null until then, and
     * downloadAvatar then only logs and returns.
     */
    private Single<String> avatarUrlObservable;

    /**
     * Fixed path in the image cache dir, named by FileCache.normalizeKey of cacheFileKey. Every sync
     * uses this same file.
     */
    private File getCacheFile() {
        String pathName = StorageConfig.getInstance().getImageCacheDir().toString()
                + File.separator;

        File dir = new File(pathName);
        return new File(dir, getCacheFileName());
    }

    private String getCacheFileName() {
        return FileCache.normalizeKey(cacheFileKey);
    }

    public static AvatarUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, which is the first
     * getInstance call, and JVM class initialization runs that once.
     */
    private static class InstanceHolder {
        private static final AvatarUploader INSTANCE = new AvatarUploader();
    }

    private AvatarUploader() {
    }

    /**
     * Emits the upload_config of the avatar upload response on the io scheduler.
     * ResponseChecker.checkResponse runs before the data is read, so anything it throws reaches
     * the subscriber as an error instead of a config.
     */
    private Single<UploadConfig> requestUploadConfig() {
        LogUtils.logVerbose(TAG, "requestUploadConfig");
        return Single.fromObservable(
                RetrofitClient.getRetrofit().create(AvatarApi.class).uploadAvatar())
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    ResponseChecker.checkResponse(response);
                    return response.data.upload_config;
                });
    }

    /**
     * Fetches the profile for the session's user id. When the profile carries a non-empty avatar,
     * it posts a UserInfoField with it and writes it into the session user. A null profile or an
     * empty avatar changes nothing, and errors are only logged.
     */
    private void updateUserInfo() {
        Single.fromObservable(
                RetrofitClient.getRetrofit().create(PersonalApi.class).getUserProfile(
                        UserSession.getInstance().getUserId()))
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    ResponseChecker.checkResponse(response);
                    return response.data;
                })
                .subscribe(new SingleObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo info) {
                        LogUtils.logVerbose(TAG, "updateUserInfo onSuccess");
                        if (info != null) {
                            String avatar = info.avatar;
                            if (!StringUtils.isEmpty(avatar)) {
                                EventBus.getDefault().post(new UserInfoField(avatar));
                                UserInfo userInfo = UserSession.getInstance().getUser();
                                userInfo.avatar = avatar;
                                UserSession.getInstance().updateUser(userInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWtf(TAG, "updateUserInfo oError. e=" + e.toString());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Chains the config request into the file upload on the io scheduler. The cached file is
     * deleted and the profile reloaded only on completion. On error the file stays, so the next
     * syncAvatar finds it and uploads again instead of downloading.
     */
    private void uploadAvatar() {
        LogUtils.logVerbose(TAG, "uploadAvatar");
        requestUploadConfig().flatMapCompletable((Function<UploadConfig, CompletableSource>) config -> {
            return uploadAvatarFile(config, getCacheFile());
        }).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                LogUtils.logVerbose(TAG, "uploadAvatar onComplete");
                deleteCachedFile();
                updateUserInfo();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logWtf(TAG, "uploadAvatar onError e=" + e.toString());
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }

    /**
     * Removes the single cache file if it is present; the result of delete is ignored.
     */
    private void deleteCachedFile() {
        LogUtils.logVerbose(TAG, "deleteCachedFile");
        File file = getCacheFile();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Resolves the url from avatarUrlObservable and hands it to downloadAvatarFile. For a login
     * type that buildAvatarUrl leaves at Single.never, neither onSuccess nor onError ever runs,
     * and the subscription stays in disposables.
     */
    private void downloadAvatar() {
        LogUtils.logVerbose(TAG, "downloadAvatar");
        if (avatarUrlObservable == null) {
            LogUtils.logWtf(TAG, "avatarUrlHolder is null");
            return;
        }
        avatarUrlObservable.subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSuccess(String url) {
                if (url == null) {
                    throw new NullPointerException("avatar url is null");
                }
                downloadAvatarFile(url);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logWtf(TAG, "downloadAvatar onError e=" + e.toString());
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }

    /**
     * The login type decides where the picture url comes from. Type 2 builds a Facebook Graph url
     * from avatarSource, types 3 and 5 use avatarSource directly, and type 7 asks the Instagram
     * API with avatarSource as the token. Other types leave the initial value.
     */
    private Single<String> buildAvatarUrl(int loginType, String avatarSource) {
        // Single.never emits nothing and never terminates, so an unmatched type gives a url source
        // that never produces a value.
        Single<String> result = Single.never();
        switch (loginType) {
            case 2 : {
                String url = String.format("https://graph.facebook.com/v3.2/%s/picture?type=normal", avatarSource);
                result = Single.just(url);
                break;
            }
            case 3 : {
                result = Single.just(avatarSource);
                break;
            }
            case 7 : {
                // Here avatarSource goes into the query string. The picture url is taken from the
                // fetched user info, not from this string.
                String url = String.format("https://api.instagram.com/v1/users/self/?access_token=%s", avatarSource);
                result = RetrofitClient.getRetrofit().create(LoginApi.class)
                        .fetchIgUserInfo(url)
                        .subscribeOn(Schedulers.io()).map(response -> {
                            return response.data.getProfilePicture();
                        });
                break;
            }
            case 5 : {
                result = Single.just(avatarSource);
                break;
            }
            default : {
                break;
            }
        }
        return result;
    }

    /**
     * A null Uri leaves the previous url source in place; otherwise the Uri's string form becomes
     * avatarSource.
     */
    public void setAvatarFromUri(int loginType, Uri uri) {
        if (uri == null) {
            return;
        }
        setLoginAvatar(loginType, uri.toString());
    }

    /**
     * Replaces any earlier url source. Nothing runs until a download subscribes, and each
     * subscription runs the Single again; for type 7 that means the request is sent again.
     */
    public void setLoginAvatar(int loginType, String avatarSource) {
        LogUtils.logVerbose(TAG, "login type=" + loginType);
        avatarUrlObservable = buildAvatarUrl(loginType, avatarSource);
    }

    /**
     * Hosts whose urls count as already uploaded. Matching is exact, so a subdomain of a listed
     * host does not match.
     */
    private static final List<String> trustedHosts =
            Arrays.asList("static.avatar-host.example", "vod.avatar-host.example",
                    "cdn.avatar-host.example", "static-test.avatar-host.example");

    /**
     * Compares the parsed host with the list. A url with no host gives null, which matches
     * nothing, so syncAvatar goes on to upload or download.
     */
    private boolean isTrustedHost(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return trustedHosts.contains(host);
    }

    /**
     * A url on a listed host means there is nothing to do. Otherwise an existing cache file, for
     * example one left by a failed upload, is uploaded directly. With no file, the picture is
     * downloaded first and the finished download starts the upload.
     */
    public void syncAvatar(String url) {
        if (isTrustedHost(url)) {
            LogUtils.logVerbose(TAG, "avatar has been already uploaded");
            return;
        }
        File file = getCacheFile();
        if (file != null && file.exists()) {
            uploadAvatar();
        } else {
            downloadAvatar();
        }
    }

    /**
     * Streams the url into the image cache dir under getCacheFileName, which is the same path
     * getCacheFile returns. The progress listener given to download is empty. The end of the
     * download is detected in onProgress when done is true, and that starts uploadAvatar. On error
     * the partial file is deleted, so the next sync downloads again instead of uploading it.
     */
    private void downloadAvatarFile(String url) {
        LogUtils.logVerbose(TAG, "downloadAvatarFile url=" + url);
        app.network.download.RetrofitClient
                .download(url, (bytesRead, contentLength, done) -> {
                }).subscribeOn(Schedulers.io())
                .doOnSubscribe((Consumer<Disposable>) d -> {
                    // Registers the download so that cancelProcess can stop it.
                    disposables.add(d);
                })
                .subscribe(new DownloadObserver(StorageConfig.getInstance().getImageCacheDir().toString(),
                        getCacheFileName()) {
                    @Override
                    protected void onProgress(long bytesRead, long contentLength, float progress,
                            boolean done, String path) {
                        if (done) {
                            LogUtils.logVerbose(TAG, "downloadAvatarFile complete. path=" + path);
                            uploadAvatar();
                        }
                    }

                    @Override
                    protected void reportError(String errorMsg) {
                        LogUtils.logWtf(TAG, "downloadAvatarFile onError. errorMsg=" + errorMsg);
                        deleteCachedFile();
                    }
                });
    }

    /**
     * Builds the body from the whole file with the config's Content-Type and sends it to
     * config.url with the config's Cache-Control value; the ProgressRequestBody gets no listener.
     * Completable.fromObservable ignores the values the upload emits and completes when the upload
     * stream completes.
     */
    private Completable uploadAvatarFile(UploadConfig config, File file) {
        LogUtils.logVerbose(TAG, "uploadAvatarFile file path=" + file.getAbsolutePath());
        String url = config.url;
        JSONObject header = config.headers;
        String cacheControl = header.getString("Cache-Control");
        String contentType = header.getString("Content-Type");
        RequestBody requestBody =
                RequestBody.create(MediaType.parse(contentType), file);
        return Completable.fromObservable(
                ApiClient.upload(url, new ProgressRequestBody(requestBody, null),
                        cacheControl)).doOnComplete(() -> {
            LogUtils.logVerbose(TAG, "uploadAvatarFile doOnComplete");
        });
    }

    /**
     * Stops any pending config request, download, upload and profile fetch, and removes the cache
     * file, so the next sync starts with a fresh download.
     */
    public void cancelProcess() {
        LogUtils.logVerbose(TAG, "cancel process");
        if (disposables != null) {
            disposables.clear();
        }
        deleteCachedFile();
    }
}
