/*
 * Binds recording-template items: each shows a cover and a category. The selected item shows a
 * record button in place of its title, and releasing that button reports the item to an
 * OnTemplateClickListener and logs an analytics event. Unselected items hide the button and show
 * the template title when template_info is present.
 */
package com.belraren.mobile.ui.video.gallery.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.video.gallery.OnPositionChangedListener;
import com.belraren.shortvideo.R;

import app.util.AppAnalytics;

public class RecordingTemplateAdapter extends GalleryVideoAdapter {

    RecordingTemplateAdapter(Context context, OnPositionChangedListener listener,
                                    OnTemplateClickListener clickListener) {
        super(context, listener);
        // clickListener may be null; bindVideo checks it before each use.
        this.clickListener = clickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent,
        int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_gallery_recording_template, parent,
            false);
        return new RecordingTemplateHolder(itemView);
    }

    /**
     * Binds the cover and category, then either the record button or the title, depending on
     * whether this position is selected.
     */
    class RecordingTemplateHolder extends VideoViewHolder {
        SimpleDraweeView coverImage;
        final TextView titleText;
        final TextView recordButton;
        final TextView categoryText;
        TextView debugText;
        View highlightView;

        public RecordingTemplateHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.img_recording_template_gallery_item);
            titleText = view.findViewById(R.id.tv_title_recording_template_gallery_item);
            categoryText = view.findViewById(R.id.tv_category_recording_template_gallery_item);
            recordButton = view.findViewById(R.id.btn_recording_template_record_same_way);
            debugText = view.findViewById(R.id.tv_debug_video_gallery);
            highlightView = view.findViewById(R.id.view_highlight_item_video_gallery);
        }

        @Override
        public View getContentView() {
            return highlightView;
        }

        @Override
        public void bindVideo(VideoInfo videoInfo, int position) {
            ImageLoaderHelper.getLoader().displayImage(videoInfo.small_static_cover_url, coverImage);//优先加载静态的，图片小，加载速度快

            // With a null template_info the category view is cleared, so a recycled holder does
            // not keep its earlier text.
            if (videoInfo.template_info != null) {
                categoryText.setText(videoInfo.template_info.category);
            } else {
                categoryText.setText("");
            }

            // The selected item shows the record button and hides the title.
            if (isSelected(position)) {
                recordButton.setVisibility(View.VISIBLE);
                // The listener is set again on each bind, so it holds this bind's videoInfo. It
                // acts only on ACTION_UP and returns true for every event, so it consumes the
                // whole touch sequence.
                recordButton.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (clickListener != null) {
                            clickListener.onItemClick(videoInfo);
                        }
                        // The event is logged even when clickListener is null, with the item's
                        // recording_id and a type of "nav".
                        Bundle bundle = new Bundle();//record_guide_sample_start
                        bundle.putString("recording_id", videoInfo.recording_id);
                        bundle.putString("type", "nav");
                        AppAnalytics.logEvent("record_guide_sample_start", bundle);
                    }
                    return true;
                });
                titleText.setText("");
                titleText.setVisibility(View.GONE);
            } else {
                // Unselected items hide the record button, and the title is shown only when
                // template_info exists.
                recordButton.setVisibility(View.GONE);
                if (videoInfo.template_info != null) {
                    // a null title shows as empty text
                    titleText.setText(videoInfo.template_info.title);
                    titleText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Receives record-button releases; it is null when the adapter is built without one.
     */
    private OnTemplateClickListener clickListener;

    /**
     * Called with the item whose record button was released.
     */
    public interface OnTemplateClickListener {
        void onItemClick(VideoInfo videoInfo);
    }
}
