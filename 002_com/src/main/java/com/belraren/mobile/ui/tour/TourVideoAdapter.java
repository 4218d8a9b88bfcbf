/*
 * Extends the video pager adapter with a per-page template panel that holds a title and a
 * record-the-same-way button. initHolder caches the panel views in a TourViewHolder, and bindItem
 * fills them for each video. setTemplateHidden fades the panel of the current page and remembers
 * the choice for pages bound later.
 */
package com.belraren.mobile.ui.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.base.BaseViewParams;
import com.belraren.mobile.ui.video.base.VideoPageAdapter;
import com.belraren.mobile.ui.video.gallery.list.RecordMusicHelper;
import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AppAnalytics;

public class TourVideoAdapter extends VideoPageAdapter {

    /**
     * Starts true, so pages bound before any call show their panel.
     */
    private boolean isTemplateHidden = true;

    TourVideoAdapter(BaseViewParams params) {
        super(params);
    }

    @Override
    protected void initHolder(VideoItemView videoItemView, BaseViewHolder baseViewHolder) {
        TourViewHolder holder = (TourViewHolder) baseViewHolder;
        View galleryView = videoItemView.findViewById(R.id.view_template_gallery);
        TextView titleView = galleryView.findViewById(R.id.tv_template_title);
        View recordButton = galleryView.findViewById(R.id.btn_template_record_same_way);

        holder.galleryView = galleryView;
        holder.titleView = titleView;
        holder.recordButton = recordButton;
    }

    void setTemplateHidden(boolean visible) {
        // With no current page the call returns before storing the flag, so later binds keep the
        // old value.
        if (currentView == null) return;
        isTemplateHidden = visible;
        ((TourViewHolder) currentView.getViewHolder()).setGalleryVisible(visible);
    }

    @Override
    protected VideoItemView createVideoView() {
        // Inflated with a null parent, so the root layout attributes of the item layout are not
        // applied.
        return (VideoItemView) LayoutInflater.from(context).inflate(R.layout.item_recording_tour_video, null);
    }

    @NonNull
    @Override
    protected BaseViewHolder createViewHolder() {
        return new TourViewHolder();
    }

    @Override
    protected void bindItem(BaseViewHolder baseViewHolder, final VideoInfo video, int position) {
        TourViewHolder holder = (TourViewHolder) baseViewHolder;

        int visibility;

        if (isTemplateHidden) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        holder.galleryView.setVisibility(visibility);

        if (video != null) {
            // The title changes only for a non-empty template title; otherwise the recycled view
            // keeps its previous text.
            if (video.template_info != null) {
                String title = video.template_info.title;
                if (!StringUtils.isEmpty(title)) {
                    holder.titleView.setText(title);
                }
            }

            // Returning true consumes every touch on the button, and recording starts only on
            // ACTION_UP, so one tap starts one recording and logs one analytics event.
            holder.recordButton.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    RecordMusicHelper.startRecord(TourVideoAdapter.this.lifecycle, v.getContext(), video);
                    Bundle bundle = new Bundle();
                    bundle.putString("recording_id", video.recording_id);
                    bundle.putString("type", "movie");
                    AppAnalytics.logEvent("record_guide_sample_start", bundle);
                }
                return true;
            });
        }
    }

    @Override
    public void releaseResources() {
    }
}
