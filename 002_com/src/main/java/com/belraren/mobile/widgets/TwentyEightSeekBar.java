/*
 * Compound 28-day progress bar with a gift image and container that move along the bar.
 * setCumulativeDays sets the count and waits for the next layout, when the bar's width is known,
 * to set the progress and place the markers at an absolute position. advanceOneDay adds one day at
 * once, using the current width. Both paths move the markers through setView, which adds to
 * appliedOffset, so each later move is relative to where the markers already are. The context-only
 * constructor skips init, leaving every child field null.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belraren.shortvideo.R;

public class TwentyEightSeekBar extends ConstraintLayout {
    private static final String TAG = TwentyEightSeekBar.class.getSimpleName();
    private ConstraintLayout giftContainer;
    private ProgressBar progressBar;
    private ImageView giftImage;
    private TextView receiveNumberText;
    private int cumulativeDays;
    /**
     * The total x shift applied to both markers so far. Subtracting it turns a target position
     * into the further move still needed.
     */
    private float appliedOffset;

    public TwentyEightSeekBar(Context context) {
        super(context);
    }

    public TwentyEightSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public TwentyEightSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void setProgress(int progress) {
        // The listener removes itself on its first callback, so it runs once per call. Each call
        // adds its own listener.
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // For example, 7 days gives 0.25 and progress 25, on the ProgressBar's default
                // maximum of 100.
                float progressPercent = (float) progress / (float) 28;
                int progressBarWidth = progressBar.getWidth();
                progressBar.setProgress((int) (progressPercent * 100));
                // For example, on a 280 px bar, 7 days targets 70 px. With nothing applied yet,
                // the markers move 70 px; a later call with 14 days moves them 140 - 70 = 70 px
                // more.
                setView(progressPercent * progressBarWidth - appliedOffset);
            }
        });
    }

    private void setView(float diff) {
        float beforeX = giftImage.getX();
        float beforeX1 = giftContainer.getX();
        // The image and the container move by the same amount, so they stay aligned with each
        // other.
        float newX = beforeX + diff;
        giftImage.setX(newX);
        giftContainer.setX(beforeX1 + diff);
        appliedOffset += diff;
    }

    public void advanceOneDay() {
        int progressBarWidth = progressBar.getWidth();
        // Progress rises by 1/28 of the range while the markers move 1/28 of the width, e.g. 10 px
        // on a 280 px bar. The width is read now, so before layout the markers do not move.
        int progress = (int) ((cumulativeDays + 1) * 100 / 28.0F);
        progressBar.setProgress(progress);
        setView(progressBarWidth * (1.0F / 28.0F));

        // The count is raised only after it was used as cumulativeDays + 1 above, so the progress
        // and the label agree.
        ++cumulativeDays;
        receiveNumberText.setText(String.valueOf(cumulativeDays));
    }

    public void hideGiftContainer() {
        giftContainer.setVisibility(GONE);
    }

    public void setCumulativeDays(int cumulativeDays) {
        this.cumulativeDays = cumulativeDays;
        receiveNumberText.setText(String.valueOf(cumulativeDays));
        setProgress(cumulativeDays);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_twenty_eight_seek_bar, this, true);

        giftContainer = view.findViewById(R.id.layout_28_days_gift_container);
        progressBar = (ProgressBar) view.findViewById(R.id.layout_28_days_progress_bar);
        giftImage = view.findViewById(R.id.layout_28_days_gift);
        receiveNumberText = view.findViewById(R.id.layout_28_days_cumulative_receive_number);

        // tes_progressDrawable is the progress drawable and tes_pointLineDrawable the background for
        // the three point lines. A value of 0 keeps the layout's own.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TwentyEightSeekBar, 0, 0);

        // A resource id of 0 means the attribute is unset.
        int progressBarRes = typedArray.getResourceId(R.styleable.TwentyEightSeekBar_tes_progressDrawable, 0);
        if (progressBarRes != 0) {
            progressBar.setProgressDrawable(context.getDrawable(progressBarRes));
        }

        int progressPointLineRes = typedArray.getResourceId(R.styleable.TwentyEightSeekBar_tes_pointLineDrawable, 0);
        if (progressPointLineRes != 0) {
            TextView leftPointLine = (TextView) view.findViewById(R.id.layout_28_days_progress_bar_point_left);
            TextView rightPointLine = (TextView) view.findViewById(R.id.layout_28_days_progress_bar_point_right);
            TextView centerPointLine = (TextView) view.findViewById(R.id.layout_28_days_progress_bar_point_center);

            // Each point line gets the drawable from its own getDrawable call.
            leftPointLine.setBackground(context.getDrawable(progressPointLineRes));
            rightPointLine.setBackground(context.getDrawable(progressPointLineRes));
            centerPointLine.setBackground(context.getDrawable(progressPointLineRes));
        }
        typedArray.recycle();
    }
}
