/*
 * Implements the ImageLoader operations on top of the Fresco image pipeline, which init configures
 * and starts and which every other method then reaches through Fresco's static entry points. init
 * builds an OkHttp client whose interceptor adds the headers registered in the shared headersByUrl
 * map, a disk cache with three size limits, and a custom executor supplier. The displayImage
 * overloads resolve strings, files or resource IDs into a Uri, apply options to the Drawee
 * hierarchy, and attach a new controller that reuses the view's old one. Most overloads require a
 * GenericDraweeView and throw IllegalAccessError otherwise; a few fall back to plain ImageView
 * calls.
 */
package com.belraren.library.image;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.config.StorageConfig;

import app.log.LogUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.logging.FLog;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FrescoImageLoader implements ImageLoader {

    private static final String PIPELINE_NAME = "ImagePipeLine";

    /**
     * Sizes are in bytes, so 20 * 1024 * 1024 is 20,971,520. The high size is the normal limit,
     * the default size applies on low disk space, and the low size applies on very low disk space.
     */
    private static final int DISK_CACHE_LOW_SIZE = 20 * 1024 * 1024;

    private static final int DISK_CACHE_DEFAULT_SIZE = 60 * 1024 * 1024;

    private static final int DISK_CACHE_HIGH_SIZE = 100 * 1024 * 1024;

    /**
     * Static, so one header table serves every instance. The constructor stores the caller's map
     * reference, so entries added to that map later are seen by the interceptor.
     */
    private static Map<String, Map<String, String>> headersByUrl;

    private static final String TAG = "FrescoImageLoader";

    FrescoImageLoader(Map<String, Map<String, String>> headersByUrl) {
        FrescoImageLoader.headersByUrl = headersByUrl;
    }

    @Override
    public void init(Context context) {

        // The same PoolFactory is given to the pipeline and also sizes the decode and background
        // thread pools, so both come from one pool configuration.
        PoolFactory poolFactory = new PoolFactory(PoolConfig.newBuilder().build());

        // 仅对 url 包含 "private-static" 的请求附加为该 url 登记的请求头
        ImagePipelineConfig.Builder configBuilder = OkHttpImagePipelineConfigFactory.newBuilder(context, new OkHttpClient.Builder()
            .addInterceptor((Interceptor) chain -> {
                if (!chain.request().url().toString().contains("private-static")) {
                    return chain.proceed(chain.request());
                }
                Request.Builder builder = chain.request().newBuilder();
                // Headers are looked up by the full URL string, query included, so they apply only
                // to the exact URL that was registered.
                addRequestHeaders(builder, chain.request().url().toString());
                return chain.proceed(builder.build());
            })
                .build()
        )
            .setDownsampleEnabled(true)
            .setPoolFactory(poolFactory)
            .setExecutorSupplier(new ThreadPoolExecutorSupplier(poolFactory.getFlexByteArrayPoolMaxNumThreads()));

        // Called by Fresco to find the base directory of the disk cache. If StorageConfig throws
        // or returns null, the app's internal cache directory is used, and the cache lives in its
        // ImagePipeLine subfolder.
        Supplier<File> fileCacheSupplier = () -> {
            File imageCacheDir = null;
            try {
                imageCacheDir = StorageConfig.getInstance().getImageCacheDir();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageCacheDir != null ? imageCacheDir : context.getApplicationContext().getCacheDir();
        };

        configBuilder.setMainDiskCacheConfig(DiskCacheConfig
            .newBuilder(context)
            .setBaseDirectoryPathSupplier(fileCacheSupplier)
            .setBaseDirectoryName(PIPELINE_NAME)
            .setMaxCacheSize((long) DISK_CACHE_HIGH_SIZE)
            .setMaxCacheSizeOnLowDiskSpace((long) DISK_CACHE_DEFAULT_SIZE)
            .setMaxCacheSizeOnVeryLowDiskSpace((long) DISK_CACHE_LOW_SIZE)
            .build()).setBitmapMemoryCacheParamsSupplier(new com.facebook.imagepipeline.cache.DefaultBitmapMemoryCacheParamsSupplier((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)));

        // Must run before any other method here, since all of them reach the pipeline through
        // Fresco's static accessors.
        com.facebook.drawee.backends.pipeline.Fresco.initialize(context, configBuilder.build());

        FLog.setMinimumLoggingLevel(FLog.WARN);
    }

    @Override
    public void clearMemoryCache() {
        // Failures are only logged, so callers never see an exception from here; the gc() call is
        // a request to the runtime made after the memory caches are dropped.
        try {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            LogUtils.logError(TAG, "[clearMemoryCache] exception" + e.getMessage());
        }
    }

    @Override
    public void clearDiskCache() {
        try {
            // clearCaches empties both the memory and disk caches of the pipeline, and any
            // exception is logged rather than thrown.
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearDiskCaches();
        } catch (Exception e) {
            LogUtils.logError(TAG, "[clearDiskCache] exception" + e.getMessage());
        }
    }

    @Override
    public void loadBlurImage(@androidx.annotation.Nullable String uri, ImageView imageView, int iterations, int blurRadius) {
        // The cast is unchecked, so a view that is not a GenericDraweeView fails here with
        // ClassCastException. An empty uri yields a null request, which clears the view; otherwise
        // the blur runs as a postprocessor on the decoded image, so iterations 3 and blurRadius 10
        // apply a radius-10 box blur three times.
        GenericDraweeView view = (GenericDraweeView) imageView;
        ImageRequest request = TextUtils.isEmpty(uri) ? null : ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
            .setPostprocessor(new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(iterations, blurRadius))
            .build();
        view.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
            .setOldController(view.getController())
            .setImageRequest(request)
            .build());
    }

    @Override
    public void release() {
        com.facebook.drawee.backends.pipeline.Fresco.shutDown();
    }

    @Override
    public void setPlaceholder(int resId, ImageView placeholderImgView) {
        // Drawee views get the placeholder through their hierarchy, while other ImageViews simply
        // display the resource.
        if (placeholderImgView instanceof GenericDraweeView) {
            GenericDraweeView gridImageView = (GenericDraweeView) placeholderImgView;
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = gridImageView.getHierarchy();
            hierarchy.setPlaceholderImage(resId);
            gridImageView.setHierarchy(hierarchy);
        } else {
            placeholderImgView.setImageResource(resId);
        }
    }

    @Override
    public void resume() {
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
    }

    private void disableHardwareAcceleration(ImageView imageView) {
        // Below Android N (API 24), and only when the parent is a ViewGroup, the parent switches
        // to a software layer rather than the image view itself; the setting stays on the parent
        // afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && imageView.getParent() instanceof ViewGroup){
            ((ViewGroup) imageView.getParent()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void displayImage(int resId, ImageView imageView) {
        if (imageView instanceof SimpleDraweeView) {
            displayImage(buildResourceUri(imageView.getContext().getPackageName(), resId), imageView);
        } else {
            imageView.setImageResource(resId);
        }
    }

    @Override
    public void displayImage(int resId, ImageView imageView, ImageOptions options) {
        if (imageView instanceof GenericDraweeView) {
            displayImage(buildResourceUri(imageView.getContext().getPackageName(), resId), imageView, options);
        } else {
            imageView.setImageResource(resId);
        }
    }

    @Override
    public void displayImage(@androidx.annotation.Nullable String uri, ImageView imageView) {
        if (!(imageView instanceof GenericDraweeView)) {
            throw new IllegalAccessError("The imageView must be instance of GenericDraweeView");
        }
        disableHardwareAcceleration(imageView);
        // An empty or null uri becomes a null Uri, which clears the view. The fade is forced to 0
        // on every call and stays that way for later loads on the same hierarchy.
        Uri parsedUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
        ((GenericDraweeView) imageView).getHierarchy().setFadeDuration(0);
        imageView.setImageURI(parsedUri);
    }



    @Override
    public void displayImage(@androidx.annotation.Nullable String uri, ImageView imageView, ImageOptions options) {
        displayImage(uri, imageView, options, null);
    }

    @Override
    public void displayImage(@androidx.annotation.Nullable String uri, ImageView imageView, ImageOptions options,
            com.facebook.drawee.controller.ControllerListener listener) {
        displayImage(uri, imageView, options, null, listener);
    }

    @Override
    public void displayImage(@androidx.annotation.Nullable String uri, ImageView imageView, ImageOptions options,
            com.facebook.imagepipeline.common.ResizeOptions resizeOptions, com.facebook.drawee.controller.ControllerListener listener) {
        if (!(imageView instanceof GenericDraweeView)) {
            throw new IllegalAccessError("The imageView must be instance of GenericDraweeView");
        }
        disableHardwareAcceleration(imageView);

        GenericDraweeView gridImageView = (GenericDraweeView) imageView;
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = gridImageView
            .getHierarchy();
        // Options change the hierarchy only where they are set: a resource ID of 0, or skipFade
        // false, leaves the previous value in place, so settings from an earlier call carry over
        // to this one.
        if (options != null && hierarchy != null) {
            int placeholderId = options.getPlaceholderResId();
            if (placeholderId != 0) {
                hierarchy.setPlaceholderImage(placeholderId);
            }
            int failureId = options.getFailureResId();
            if (failureId != 0) {
                // From Lollipop on, the failure image is resolved to a Drawable through
                // ContextCompat with the view's context; earlier versions pass the resource ID.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    hierarchy.setFailureImage(androidx.core.content.ContextCompat.getDrawable(imageView.getContext(), failureId));
                } else {
                    hierarchy.setFailureImage(failureId);
                }
            }
            boolean skipFade = options.isSkipFade();
            if (skipFade) {
                hierarchy.setFadeDuration(0);
            }
            int retryId = options.getRetryResId();
            if (retryId != 0) {
                hierarchy.setRetryImage(retryId);
            }
        }

        Uri parsedUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
        // A null Uri gives a null request, which clears the view. Otherwise the request rotates
        // the image by its orientation metadata and applies resizeOptions, which may be null for
        // no resize.
        ImageRequest request = parsedUri != null
            ? ImageRequestBuilder.newBuilderWithSource(parsedUri).setRotationOptions(RotationOptions.autoRotate()).setResizeOptions(resizeOptions).build() : null;
        // Animated images start on their own only when options asks for it; null options means no
        // autoplay.
        boolean autoPlay = options != null && options.isAutoPlay();
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder =
            com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setOldController(gridImageView.getController())
            .setAutoPlayAnimations(autoPlay);
        gridImageView.setController(controllerBuilder.setImageRequest(request).build());
    }

    @Override
    public void displayImage(@androidx.annotation.Nullable File file, ImageView imageView,
            com.facebook.imagepipeline.common.ResizeOptions resizeOptions) {

        if (!(imageView instanceof GenericDraweeView)) {
            throw new IllegalAccessError("The imageView must be instance of GenericDraweeView");
        }
        disableHardwareAcceleration(imageView);

        String uriStr = file == null ? null : "file://" + file.getAbsolutePath();
        Uri uri = uriStr == null ? null : Uri.parse(uriStr);
        if (uri == null) {
            return;
        }
        GenericDraweeView gridImageView = (GenericDraweeView) imageView;
        // resizeOptions must not be null. The ratio is computed in float, so width = 300 and height = 200
        // give 1.5.
        gridImageView.setAspectRatio(1.f * resizeOptions.width / resizeOptions.height);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resizeOptions).build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder =
            com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setOldController(gridImageView.getController());
        gridImageView.setController(controllerBuilder.setImageRequest(request).build());
    }

    @Override
    public void displayImage(@androidx.annotation.Nullable String uri, ImageView imageView, int resizeWidth, int resizeHeight) {

        if (!(imageView instanceof SimpleDraweeView)) {
            throw new IllegalAccessError("The imageView must be instance of SimpleDraweeView");
        }
        disableHardwareAcceleration(imageView);

        Uri parsedUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) imageView;

        // Either dimension below 1, such as 0 by 200, or an empty uri falls back to setImageURI
        // with no resize. Arguments of 300 and 200 instead build a request that asks the pipeline
        // to resize to 300 by 200.
        if (parsedUri == null || resizeWidth < 1 || resizeHeight < 1) {
            simpleDraweeView.setImageURI(parsedUri);
        } else {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(parsedUri)
                .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(resizeWidth, resizeHeight))
                .build();
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder =
                com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setOldController(simpleDraweeView.getController());
            simpleDraweeView.setController(controllerBuilder.setImageRequest(request).build());
        }
    }

    @Override
    public void displayImage(@androidx.annotation.Nullable String uri, ImageView imageView,
            com.facebook.imagepipeline.common.ResizeOptions resizeOptions) {

        if (!(imageView instanceof GenericDraweeView)) {
            throw new IllegalAccessError("The imageView must be instance of GenericDraweeView");
        }
        disableHardwareAcceleration(imageView);

        Uri parsedUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
        // Unlike the other string overloads, an empty uri returns here without clearing the view.
        if (parsedUri == null) {
            return;
        }
        GenericDraweeView gridImageView = (GenericDraweeView) imageView;
        // resizeOptions must not be null. The ratio is computed in float, so width = 300 and height = 200
        // give 1.5.
        gridImageView.setAspectRatio(1.f * resizeOptions.width / resizeOptions.height);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(parsedUri).setResizeOptions(resizeOptions).build();

        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder =
            com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setOldController(gridImageView.getController());
        gridImageView.setController(controllerBuilder.setImageRequest(request).build());
    }

    @Override
    public void displayImage(@androidx.annotation.Nullable String uri, ImageView imageView, int resId,
            com.facebook.drawee.controller.ControllerListener listener) {
        // The int is used as the failure image, not as a placeholder, and animations autoplay. The
        // call chain ends in the options, resize and listener overload with no resize.
        disableHardwareAcceleration(imageView);
        ImageOptions options = new ImageOptions();
        options.setFailureResId(resId);
        options.setAutoPlay(true);
        displayImage(uri, imageView, options, listener);
    }

    @Override
    public void displayImage(@androidx.annotation.Nullable String uri, ImageView imageView, int resId) {
        displayImage(uri, imageView, resId, null);
    }

    @Override
    public void displayImage(int resId, ImageView imageView, int placeholderId) {
        // Loads a packaged resource through the res URI path, so the third argument here also
        // becomes the failure image.
        displayImage(buildResourceUri(imageView.getContext().getPackageName(), resId), imageView, placeholderId);
    }

    @Override
    public void displayImage(int resId, ImageView imageView, int placeholderId,
            com.facebook.drawee.controller.ControllerListener listener) {
        displayImage(buildResourceUri(imageView.getContext().getPackageName(), resId), imageView, placeholderId, listener);
    }

    @Override
    public void setAspectRatio(ImageView imageView, double ratio) {
        if (imageView instanceof GenericDraweeView) {
            GenericDraweeView gridImageView = (GenericDraweeView) imageView;
            // The ratio passed in is inverted, so a ratio of 2.0 sets a width-to-height ratio of
            // 0.5 and makes the view twice as tall as it is wide. Views that are not
            // GenericDraweeView are left unchanged.
            gridImageView.setAspectRatio(1.0F / (float) ratio);
        }
    }

    @Override
    public void pause() {
        // Pauses the pipeline's submission of new requests until resume is called;
        // ImageScrollListener pairs the two with list scrolling.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
    }

    @Override
    public void clearImage(ImageView imageView) {
        // Works for any ImageView; a null URI clears the image shown.
        imageView.setImageURI(null);
    }

    @Override
    public void prefetchToDiskCache(String uri, final Context context) {
        Uri parsedUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);

        // An empty uri does nothing. Otherwise the image is fetched into the disk cache without
        // decoding, and context is passed as Fresco's caller context.
        if (parsedUri == null) {
            return;
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(parsedUri).build();
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().prefetchToDiskCache(request, context);
    }

    @Override
    public File getCachedFile(String uri) {
        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        // Builds the same encoded cache key that the pipeline's default key factory uses, so a
        // file is found only for an image already fetched from this exact uri into the main disk
        // cache.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
        BinaryResource fileResource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey);
        // Returns null unless the resource found is a FileBinaryResource.
        if (fileResource instanceof FileBinaryResource) {
            return ((FileBinaryResource) fileResource).getFile();
        } else {
            return null;
        }
    }

    private String buildResourceUri(String packageName, int resId) {
        return "res://" + packageName + "/" + resId;
    }

    private void addRequestHeaders(Request.Builder builder, String uri) {
        // addHeader appends, so a header the request already has gets a second value rather than
        // being replaced.
        Map<String, String> headers = headersByUrl.get(uri);
        if (headers == null || headers.size() == 0 ) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
    }
}
