/*
 * Compound topic tag that inflates a title text view and a cover image view. Only the constructors
 * that take attributes inflate the layout. With the context-only constructor both views stay null,
 * and every public setter returns early. A non-empty cover URL shows the cover and loads the
 * image; once it arrives, the cover is resized to the image's ratio using a 16 dp corner radius.
 * Text size and color can come from XML attributes.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.DensityUtils;
import app.util.ViewUtils;

import javax.annotation.Nullable;

public class TopicTagView extends ConstraintLayout {
    private TextView titleView;
    private SimpleDraweeView coverView;
    private int coverCornerRadius = 0;

    @Override
    public void setEnabled(boolean enabled) {
        // Only the title's enabled state changes. This layout's own enabled flag is not passed to
        // super.
        if (titleView == null) {
            return;
        }

        titleView.setEnabled(enabled);
    }

    public TopicTagView(Context context) {
        super(context);
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopicTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setTopicTagCoverByUrl(final String coverUrl) {
        if (coverView == null) {
            return;
        }

        // When StringUtils.isEmpty reports the URL empty, the cover is hidden instead of loaded.
        if (!StringUtils.isEmpty(coverUrl)) {
            coverView.setVisibility(VISIBLE);
            ImageLoaderHelper.getLoader().displayImage(coverUrl, coverView, new ImageOptions(), new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    // This runs after the final image is set. The view is sized from that image's
                    // info together with the radius computed in init.
                    ViewUtils.scaleViewToRatio(coverCornerRadius, imageInfo, coverView);
                }
            });
        } else {
            coverView.setVisibility(GONE);
        }
    }

    public void setTopicTagCoverVisibility(int visibility) {
        if (coverView == null) {
            return;
        }

        coverView.setVisibility(visibility);
    }

    public void setTopicText(CharSequence title) {
        if(titleView == null)
            return;

        titleView.setText(title);
    }

    private void init(Context context, AttributeSet attributes) {
        // Attaching to this view makes the inflated views its children, so the lookups below find
        // them.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_topic_tag, this, true);

        titleView = view.findViewById(R.id.topic);
        coverView = view.findViewById(R.id.topic_tag_cover);
        // 16 dp is converted to pixels once here, using this context's density.
        coverCornerRadius = DensityUtils.dp2px(16.0F, context);

        if (null == attributes) {
            // Without attributes, the layout's own text size and color stay.
            return;
        }

        TypedArray attrs = context.getTheme().obtainStyledAttributes(attributes, R.styleable.TopicTagView, 0, 0);

        // The text size is in sp, with 12 when absent.
        int size = attrs.getInteger(R.styleable.TopicTagView_ttv_textSize, 12);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        // The text color is a color resource. A value of 0 means unset and keeps the layout's color.
        int colorRes = attrs.getResourceId(R.styleable.TopicTagView_ttv_textColor, 0);
        if (colorRes != 0) {
            titleView.setTextColor(context.getResources().getColor(colorRes));
        }

        // The TypedArray is recycled after reading it; values cannot be read from it after this.
        attrs.recycle();
    }
}
