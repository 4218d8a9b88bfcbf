/*
 * Loads Fresco images into RecyclerView rows and holds requests back while the list is dragged. A
 * scroll listener sets the idle and loadImmediately flags. loadImage either requests at once or
 * defers to loadImageDeferred, which sets no controller during a drag, and onScrollIdle later
 * reruns it for each visible ImageViewHolder. With the dynamic-picture setting on, finished
 * animated images go into a static cache keyed by low-resolution URL and are shown again without a
 * new request.
 */
package com.belraren.mobile.widgets.recycler;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;

import app.log.StringUtils;
import app.util.AppSettings;

import javax.annotation.Nullable;

public class RecyclerImageLoader {
    /**
     * Cache entry pairing a drawable with the absolute hash of the view that last showed it; -1
     * means no view has shown it yet.
     */
    static class CachedDrawable {
        Drawable drawable;

        int ownerHash = -1;

        public CachedDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    /**
     * Shared by all loader instances. LruCache counts entries by default, so at most 100 drawables
     * are kept and the least recently used go first.
     */
    private static LruCache<String, CachedDrawable> imageCache = new LruCache<>(100);

    private boolean idle;
    private RecyclerView recyclerView;
    /**
     * Once a drag clears this, loadImage keeps taking the deferred path until
     * setLoadImmediately(true) is called.
     */
    private boolean loadImmediately;

    private ImagePipeline imagePipeline;

    public RecyclerImageLoader(RecyclerView recyclerView) {
        imagePipeline = Fresco.getImagePipeline();
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SETTLING after a fling changes neither flag, so deferred loads wait until the
                // list fully stops.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    onScrollDragging();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollIdle();
                }
            }
        });
        idle = true;
        loadImmediately = true;
    }

    private void onScrollDragging() {
        loadImmediately = false;
        idle = false;
    }

    private void onScrollIdle() {
        // Repeated idle callbacks are ignored, so the visible rows are reloaded once per drag.
        if (idle) {
            return;
        }
        idle = true;

        int childCount = recyclerView.getChildCount();
        // Only attached child views are walked, so rows that are off screen are not loaded here.
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childAt);
                if (viewHolder != null) {
                    if (viewHolder instanceof ImageViewHolder) {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
                        loadImageDeferred(imageViewHolder);
                    }
                }
            }
        }
    }

    public void setLoadImmediately(boolean load) {
        loadImmediately = load;
    }

    public void loadImage(ImageViewHolder holder) {
        if (!loadImmediately) {
            loadImageDeferred(holder);
            return;
        }
        // On the immediate path only the full URL is loaded, with no low-resolution request and no
        // caching.
        final SimpleDraweeView imageView = holder.getImageView();
        if (imageView == null) {
            return;
        }
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                onImageSet(imageView, imageInfo);
            }
        };


        Uri uri = toUri(holder.getUrl());

        // Passing the old controller lets Fresco reuse it for a recycled view.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setImageRequest(ImageRequest.fromUri(uri))
                .setOldController(holder.getImageView().getController())
                .build();
        imageView.setController(controller);
    }

    /**
     * 加载图片，滚动中不加载
     */
    public void loadImageDeferred(ImageViewHolder holder) {

        if (holder.getImageView() == null) {
            return;
        }
        // With dynamic pictures on, a separate low-resolution URL is used and animated results are
        // cached. With them off, the low-resolution request points at the full URL and the cache
        // is skipped.
        boolean dynamicPic = AppSettings.getDynamicPic();

        final Uri uri = toUri(holder.getUrl());

        final Uri lowRes = chooseUri(dynamicPic, holder.getLowResUrl(), uri);

        String lowResImageUrl = lowRes == null ? "" : lowRes.toString();
        // A cache hit shows the stored drawable and skips the request, even during a drag.
        if (dynamicPic && showCachedImage(lowResImageUrl, holder.getImageView())) {
            return;
        }

        final String localKey = lowResImageUrl;
        // During a drag nothing is requested and the view keeps its current content; onScrollIdle
        // calls back in here once the list stops.
        if (!idle) {
            return;
        }


        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onRelease(String id) {
                super.onRelease(id);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                SimpleDraweeView imageView = holder.getImageView();
                if (imageView == null) {
                    return;
                }
                // Static images go to the onImageSet hook. Animated ones are cached and started by
                // hand instead, because auto-play is turned off below.
                if (animatable == null) {
                    onImageSet(imageView, imageInfo);
                }
                // Example: with key "k" and an AnimatedDrawable2 result, the frame delay is set to
                // 100 ms and the drawable is cached under "k". If the list is still idle and
                // dynamic pictures are on, showCachedImage puts it on the view and starts it.
                if (!StringUtils.isEmpty(localKey) && animatable != null && animatable instanceof Drawable) {
                    if (animatable instanceof AnimatedDrawable2) {
                        AnimatedDrawable2 animatedDrawable = ((AnimatedDrawable2) animatable);
                        animatedDrawable.setFrameSchedulingDelayMs(100L);
                    }
                    imageCache.put(localKey, new CachedDrawable((Drawable) animatable));
                    if (idle && dynamicPic) {
                        showCachedImage(localKey, imageView);
                    }
                }
            }
        };
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(uri))
                .setLowResImageRequest(ImageRequest.fromUri(lowRes))
                .setOldController(holder.getImageView().getController())
                .setAutoPlayAnimations(false)
                .setControllerListener(listener)
                .build();
        holder.getImageView().setController(controller);
    }

    /**
     * Returns true only for a non-empty key, a non-null view and a cached non-null drawable. That
     * drawable is then shown center-cropped and started if it is animatable.
     */
    boolean showCachedImage(String key, SimpleDraweeView imageView) {
        if (StringUtils.isEmpty(key) || imageView == null) {
            return false;
        }
        CachedDrawable cachedDrawable = imageCache.get(key);
        if (cachedDrawable != null) {
            final int hashCode = imageView.hashCode();

            if (cachedDrawable.drawable != null) {
                // When a different view takes the drawable, this view's current drawable is
                // cleared first and ownership moves to this view's absolute hash.
                if (cachedDrawable.ownerHash != hashCode) {
                    if (cachedDrawable.ownerHash > 0) {
                        imageView.setImageDrawable(null);

                    }
                    cachedDrawable.ownerHash = Math.abs(hashCode);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageDrawable(cachedDrawable.drawable);
                if (cachedDrawable.drawable instanceof Animatable) {
                    ((Animatable) cachedDrawable.drawable).start();
                }
                return true;
            }
        }
        return false;
    }

    private Uri toUri(String url) {
        Uri uri = null;
        if (!StringUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
        return uri;
    }

    /**
     * Example: with dynamic pictures on and a low-resolution URL set, that URL is parsed. With
     * dynamic pictures off or an empty low-resolution URL, the full-size Uri is returned unchanged
     * and may be null.
     */
    private Uri chooseUri(boolean dynamicPic, String lowResUrl, Uri uri) {
        Uri lowRes;
        if (dynamicPic && !StringUtils.isEmpty(lowResUrl)) {
            lowRes = Uri.parse(lowResUrl);
        } else {
            lowRes = uri;
        }
        return lowRes;
    }

    void onImageSet(SimpleDraweeView imageView, ImageInfo imageInfo) {
    }

}
