/*
 * Ranks gallery videos by list position on a layout that includes a rank label. It reuses
 * VideoAdapter's binding with author info always on. After the base bind, it adds the rank label
 * and, for ranks 1 to 3, a leading icon.
 */
package com.belraren.mobile.ui.video.gallery.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.gallery.OnPositionChangedListener;
import com.belraren.shortvideo.R;

public class VideoRankAdapter extends VideoAdapter {
    VideoRankAdapter(Context context, OnPositionChangedListener listener) {
        // Always passes true, so the page's isAuthorVisible has no effect on ranked videos.
        super(context, true, listener);
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_video_gallery_video_rank, parent, false);
        return new VideoRankHolder(itemView);
    }

    class VideoRankHolder extends VideoHolder {
        private TextView rankText;

        VideoRankHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_video_gallery_video_rank);
        }

        /**
         * Fills the rank into the video_gallery_video_rank string resource with String.format.
         */
        private String formatRankLabel(int rank) {
            return String.format(itemView.getContext().getResources().getString(R.string.video_gallery_video_rank), rank);
        }

        @Override
        protected void bindVideo(VideoInfo videoInfo, int position) {
            // The cover, title and author are bound by VideoHolder first, and then the rank label.
            super.bindVideo(videoInfo, position);
            bindRank(position);
        }

        /**
         * Position 0 gives rank 1, whose label and first-place icon are set. For position 5, rank
         * 6 gets its label and icon 0.
         */
        public void bindRank(int position) {
            int rank = position + 1;
            rankText.setText(formatRankLabel(rank));
            int iconRes = rankIcon(rank);
            rankText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }

        /**
         * Returns 0 for any rank above 3. Passing 0 to setCompoundDrawablesWithIntrinsicBounds
         * sets no drawable, which clears an icon left from an earlier bind.
         */
        private int rankIcon(int rank) {
            switch (rank) {
                case 1: return R.drawable.ic_video_rank_1st;
                case 2: return R.drawable.ic_video_rank_2nd;
                case 3: return R.drawable.ic_video_rank_3rd;
            }
            return 0;
        }
    }
}
