/*
 * Binds ranked user items. Each row shows a cover image, the author's avatar and nick name, and a
 * rank number taken from the list position. Ranks 1 to 3 get a medal image and their own badge
 * background, while every other rank hides the medal and shares one badge. The styling is reset on
 * each bind, so a recycled row shows its new rank's look.
 */
package com.belraren.mobile.ui.video.gallery.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.gallery.OnPositionChangedListener;
import com.belraren.shortvideo.R;

public class UserRankAdapter extends GalleryVideoAdapter {

    /**
     * Package-private; GalleryPageFragment creates it for rank type 2.
     */
    UserRankAdapter(Context context, OnPositionChangedListener listener) {
        super(context, listener);
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent,
        int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_video_gallery_user_rank, parent,
            false);
        return new UserRankHolder(itemView);
    }

    /**
     * Holds the cover, avatar, name, rank text, medal and highlight views of one user-rank row.
     */
    class UserRankHolder extends VideoViewHolder {
        private SimpleDraweeView coverImage;
        private SimpleDraweeView avatarImage;
        private TextView rankText;
        private TextView nameText;
        private ImageView medalImage;
        private View highlightView;

        public UserRankHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.img_video_gallery_item);
            avatarImage = view.findViewById(R.id.img_author_video_gallery_item);
            rankText = view.findViewById(R.id.tv_video_gallery_user_rank);
            highlightView = view.findViewById(R.id.view_highlight_item_video_gallery);
            nameText = view.findViewById(R.id.tv_video_gallery_user_rank_name);
            medalImage = view.findViewById(R.id.img_video_gallery_user_rank_medal);
        }

        @Override
        public View getContentView() {
            return highlightView;
        }

        @Override
        protected void bindVideo(VideoInfo videoInfo, int position) {
            // A null videoInfo skips the images and name, and a null recording_author skips the
            // avatar and name; the rank is styled in either case.
            if (videoInfo != null) {
                ImageLoaderHelper.getLoader().displayImage(videoInfo.small_static_cover_url, coverImage);//优先加载静态的，图片小，加载速度快
                UserInfo userInfo = videoInfo.recording_author;
                if (userInfo != null) {
                    ImageLoaderHelper.getLoader().displayImage(userInfo.avatar, avatarImage);
                    nameText.setText(userInfo.nick_name);
                }
            }

            // The rank is one-based, so position 0 shows rank 1.
            applyRankStyle(rankText, medalImage, position + 1);
        }

        /**
         * Each branch sets the medal visibility, text color and background, so a recycled holder
         * takes on the new rank's style. Ranks 1 to 3 load their own medal and badge. For example,
         * position 3 gives rank 4, which hides the medal and uses the shared text color and badge.
         */
        private void applyRankStyle(TextView rankText, ImageView medalImage, int rank) {
            switch (rank) {
                case 1:
                    medalImage.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.getLoader().displayImage(R.drawable.ic_user_rank_1st, medalImage);
                    rankText.setTextColor(Color.parseColor("#ffffff"));
                    rankText.setBackgroundResource(R.drawable.bg_video_gallery_user_rank_1st);
                    break;
                case 2:
                    medalImage.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.getLoader().displayImage(R.drawable.ic_user_rank_2nd, medalImage);
                    rankText.setTextColor(Color.parseColor("#ffffff"));
                    rankText.setBackgroundResource(R.drawable.bg_video_gallery_user_rank_2nd);
                    break;
                case 3:
                    medalImage.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.getLoader().displayImage(R.drawable.ic_user_rank_3rd, medalImage);
                    rankText.setTextColor(Color.parseColor("#ffffff"));
                    rankText.setBackgroundResource(R.drawable.bg_video_gallery_user_rank_3rd);
                    break;
                default:
                    medalImage.setVisibility(View.GONE);
                    rankText.setTextColor(Color.parseColor("#2c2d2f"));
                    rankText.setBackgroundResource(R.drawable.bg_video_gallery_user_rank_th);
                    break;
            }
            // The number is set after the switch, so every rank shows its text, including ranks
            // above 3.
            rankText.setText(String.valueOf(rank));
        }
    }
}
