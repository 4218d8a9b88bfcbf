/*
 * A bottom panel that shows a horizontal list of filters built from FilterConfig. Each tap on a
 * filter is passed as a position to OnEffectFilterListener. Tapping the mask view closes the
 * panel, and every show and every dismiss notifies the listener. create makes the window as wide
 * as the display, anchors it at the bottom and turns off dimming.
 */
package com.belraren.mobile.ui.record.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.belraren.shortvideo.R;

public class EffectFilterDialog extends Dialog implements View.OnClickListener, EffectFilterAdapter.OnFilterSelectedListener {

    public interface OnEffectFilterListener {
        void onFilterPanelShow();
        void onFilterSelected(int index);
        void onFilterPanelDismiss();
    }

    private OnEffectFilterListener listener;
    private RecyclerView filterRecycler;
    private EffectFilterAdapter filterAdapter;

    public static EffectFilterDialog create(Activity activity) {
        EffectFilterDialog dialog = new EffectFilterDialog(activity);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        layoutParams.gravity = Gravity.BOTTOM;
        // A zero dim amount keeps the screen behind the panel at full brightness while filters are
        // tried.
        layoutParams.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    public EffectFilterDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_effect_filter);
        filterRecycler = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(layoutManager);
        filterAdapter = new EffectFilterAdapter(context);
        filterRecycler.setAdapter(filterAdapter);
        // The filter items are built once for each dialog, when it is constructed.
        filterAdapter.setFilters(FilterConfig.buildFilterItems());
        filterAdapter.setOnFilterSelectedListener(this);

        findViewById(R.id.mask_view).setOnClickListener(this);
    }

    public void setOnEffectFilterListener(OnEffectFilterListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the index as selected in the adapter and scrolls the list so that the index comes into
     * view.
     */
    public void selectFilter(int index) {
        filterAdapter.setSelectedPosition(index);
        filterRecycler.scrollToPosition(index);
    }

    @Override
    public void onFilterSelected(int position) {
        // The adapter position is passed on unchanged. With no listener it is dropped, and in
        // either case the panel stays open.
        if (listener != null) {
            listener.onFilterSelected(position);
        }
    }

    @Override
    public void onClick(View v) {
        // The mask view is the only view with this click listener, so any click here closes the
        // panel.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.onFilterPanelShow();
        }
    }

    @Override
    public void dismiss() {
        // Unlike CountDownOptionsDialog, every dismiss here notifies the listener, however it was
        // triggered.
        super.dismiss();
        if (listener != null) {
            listener.onFilterPanelDismiss();
        }
    }
}
