/*
 * A strip with two tabs, time effect and motion effect. It inflates its own layout and restyles
 * both tabs whenever one is tapped, then tells one registered OnTabSwitchListener which tab was
 * picked. The selected tab is not kept in a field; it shows only through the two text colors and
 * the two divider visibilities. selectTimeEffect and selectMotionEffect always set all four of
 * these together. setOnItemClickListener has to run before the first tap, because onClick calls
 * the listener directly.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belraren.shortvideo.R;

public class TCToolsView extends FrameLayout implements View.OnClickListener {

    private TextView tvTimeEffect;
    private TextView tvMotionEffect;
    private View filterDivider;
    private View timeEffectDivider;

    /**
     * The single receiver of tab changes; each call to setOnItemClickListener replaces it.
     */
    private OnTabSwitchListener tabListener;

    public interface OnTabSwitchListener {
        void onTimeEffectSelected();

        void onMotionEffectSelected();
    }

    public TCToolsView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TCToolsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TCToolsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors call this. It inflates the tools layout into this FrameLayout and
     * looks up the views that the select methods change.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.layout_tools_view, this);
        tvTimeEffect = findViewById(R.id.tv_time_effect);
        tvMotionEffect = findViewById(R.id.tv_motion_effect);
        filterDivider = findViewById(R.id.filter_divider);
        timeEffectDivider = findViewById(R.id.time_effect_divider);

        // Hides the time-effect divider at start. The filter divider keeps whatever visibility the
        // layout gives it.
        timeEffectDivider.setVisibility(View.GONE);

        tvTimeEffect.setOnClickListener(this);
        tvMotionEffect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tab is restyled before the listener runs, so the listener sees the new look. Clicks
        // from any other view id fall to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_motion_effect:
                selectMotionEffect();
                tabListener.onMotionEffectSelected();
                break;
            case R.id.tv_time_effect:
                selectTimeEffect();
                tabListener.onTimeEffectSelected();
                break;
            default:
                break;
        }
    }

    public void setOnItemClickListener(OnTabSwitchListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * The chosen tab gets the full white color and the other tab gets the dimmed one. The dividers
     * swap so that only the one for the chosen tab shows.
     */
    private void selectTimeEffect() {
        tvTimeEffect.setTextColor(getResources().getColor(R.color.color_white));
        tvMotionEffect.setTextColor(getResources().getColor(R.color.color_white_opacity_60));
        filterDivider.setVisibility(View.GONE);
        timeEffectDivider.setVisibility(View.VISIBLE);
    }

    /**
     * This mirrors selectTimeEffect, with each of the four settings reversed.
     */
    private void selectMotionEffect() {
        tvTimeEffect.setTextColor(getResources().getColor(R.color.color_white_opacity_60));
        tvMotionEffect.setTextColor(getResources().getColor(R.color.color_white));
        filterDivider.setVisibility(View.VISIBLE);
        timeEffectDivider.setVisibility(View.GONE);
    }
}
