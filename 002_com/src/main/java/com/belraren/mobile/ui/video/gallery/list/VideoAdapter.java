/*
 * Binds plain gallery video items: the cover, the description as the title, and, when built with
 * showAuthorInfo, the author's avatar and nick name. GalleryPageFragment uses it for the default
 * rank type with its isAuthorVisible value. VideoRankAdapter extends it with author info always
 * on.
 */
package com.belraren.mobile.ui.video.gallery.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.gallery.OnPositionChangedListener;
import com.belraren.shortvideo.R;

public class VideoAdapter extends GalleryVideoAdapter {
    private static final boolean DEBUG = false;

    /**
     * showAuthorInfo is fixed for the adapter's life. GalleryPageFragment passes its
     * isAuthorVisible, and VideoRankAdapter passes true.
     */
    public VideoAdapter(Context context, boolean showAuthorInfo, OnPositionChangedListener listener) {
        super(context, listener);
        this.showAuthorInfo = showAuthorInfo;
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent,
        int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_video_gallery, parent, false);
        return new VideoHolder(itemView);
    }

    /**
     * Not private, so VideoRankAdapter's holder can extend it and reuse its bindVideo.
     */
    class VideoHolder extends VideoViewHolder {
        SimpleDraweeView coverImage;
        SimpleDraweeView avatarImage;
        View authorLayout;
        TextView authorName;
        final TextView titleText;
        TextView debugText;
        View highlightView;

        public VideoHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.img_video_gallery_item);
            avatarImage = view.findViewById(R.id.img_author_video_gallery_item);
            authorLayout = view.findViewById(R.id.cl_video_gallery_item);
            authorName = view.findViewById(R.id.tv_author_video_gallery_item);
            titleText = view.findViewById(R.id.tv_title_video_gallery_item);
            debugText = view.findViewById(R.id.tv_debug_video_gallery);
            highlightView = view.findViewById(R.id.view_highlight_item_video_gallery);
        }

        @Override
        public View getContentView() {
            return highlightView;
        }

        @Override
        protected void bindVideo(VideoInfo videoInfo, int position) {
            ImageLoaderHelper.getLoader().displayImage(videoInfo.small_static_cover_url, coverImage);//优先加载静态的，图片小，加载速度快
            // The description is shown as the item title.
            titleText.setText(videoInfo.description);

            // The author row is visible only when showAuthorInfo is on and recording_author is
            // present; every branch sets its visibility.
            if (showAuthorInfo) {
                authorLayout.setVisibility(View.VISIBLE);
                // With author info on but recording_author null, the author row is hidden so the
                // recycled holder shows nothing from a previous bind.
                if (videoInfo.recording_author != null) {
                    ImageLoaderHelper.getLoader().displayImage(videoInfo.recording_author.avatar, avatarImage);
                    authorName.setText(videoInfo.recording_author.nick_name);
                } else {
                    authorLayout.setVisibility(View.GONE);
                }
            } else {
                authorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chosen at construction and read on every bind.
     */
    private final boolean showAuthorInfo;
}
