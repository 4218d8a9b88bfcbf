/*
 * Shows a list of image paths or URLs, one item each, and loads them through ImageLoaderHelper.
 * When an image finishes loading, its view is sized to the screen width with its aspect ratio
 * kept. If that height would exceed the screen, both sides shrink to fit the screen height. A
 * failed load hides the view. The adapter keeps the list it was given, so the owner's later edits
 * show after a data-set notification.
 */
package com.belraren.mobile.ui.chat.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.shortvideo.R;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PreviewHolder> {

    private static final String TAG = PhotoAdapter.class.getSimpleName();

    private List<String> photos;
    /**
     * Screen size is read once in the constructor and used for every image fit.
     */
    private int screenWidth;
    private int screenHeight;
    private Context context;

    public PhotoAdapter(Activity activity, List<String> photos) {
        this.context = activity;
        this.photos = photos;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public int getItemCount() {
        // Calls size() directly, so the list passed in has to be non-null.
        return photos.size();
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        holder.bindPhoto(photos.get(position));
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_preview_photo, parent, false);
        PreviewHolder holder = null;
        switch (position) {
            default:
                holder = new PreviewHolder(view);
        }
        return holder;
    }

    class PreviewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        public PreviewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.dv_photo);
        }

        private void bindPhoto(String path) {
            if (!TextUtils.isEmpty(path)) {
                if (!path.startsWith("http")) {
                    path = "file://" + path;
                }
                ImageLoaderHelper.getLoader().displayImage(path, image, (ImageOptions) null,
                        new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String s, @Nullable ImageInfo info,
                                          @Nullable Animatable animatable) {
                                // Without image info or with a zero height, the view keeps its
                                // current layout size.
                                if (info == null || info.getHeight() == 0 || image == null) {
                                    return;
                                }
                                int width = info.getWidth();
                                int height = info.getHeight();
                                // Fits the width first, then the height: on a 1080x1920 screen a
                                // 1000x3000 image gives fitHeight 3240, which is too tall, so the
                                // view becomes 640x1920.
                                int fitHeight = height * screenWidth / width;
                                int fitWidth = screenWidth;
                                if (fitHeight > screenHeight) {
                                    fitWidth = screenWidth * screenHeight / fitHeight;
                                    fitHeight = screenHeight;
                                }
                                ViewGroup.LayoutParams params = image.getLayoutParams();
                                params.width = fitWidth;
                                params.height = fitHeight;
                                image.setLayoutParams(params);
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // A failed load hides the view instead of leaving an empty frame.
                                image.setVisibility(View.GONE);
                            }
                        }
                );
            }
        }
    }
}
