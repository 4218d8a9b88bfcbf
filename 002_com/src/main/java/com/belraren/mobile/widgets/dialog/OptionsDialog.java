/*
 * A centered dialog listing options as TextViews in a LinearLayout, with an optional title and
 * optional left icons. Setting labels or icons calls refreshOptions. That method first makes the
 * child count match the label count through syncOptionViews, then rewrites every row's text, index
 * tag, icon and click handler. Rows cut off by a shorter label array are parked in spareViews and
 * put back before anything new is inflated.
 */
package com.belraren.mobile.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class OptionsDialog extends Dialog {
    private LinearLayout optionsLayout;
    private TextView titleView;

    private OnOptionClickListener onOptionClickListener;
    /**
     * Detached option rows kept for reuse, created on the first sync.
     */
    private List<TextView> spareViews;

    private CharSequence labels[];
    @DrawableRes
    private int[] iconResIds;

    public OptionsDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_options);
        bindViews();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        optionsLayout = findViewById(R.id.lst_options);
    }

    private void refreshOptions() {
        if (labels != null) {
            syncOptionViews();

            // The tag holds the row index set below. With a listener, closing the dialog is left
            // to the listener; without one, a tap only dismisses.
            View.OnClickListener optionClick = view -> {
                if (onOptionClickListener != null) {
                    onOptionClickListener.onOptionClick(this, (int) view.getTag());
                } else {
                    dismiss();
                }
            };

            for (int i = 0; i < labels.length; i++) {
                TextView view = (TextView) optionsLayout.getChildAt(i);
                view.setText(labels[i]);
                view.setTag(i);
                // Icons apply by position. With 4 labels and 2 ids, rows 0 and 1 get icons, and
                // rows 2 and 3 have any earlier icon cleared.
                if (iconResIds != null && iconResIds.length > 0 && i < iconResIds.length) {
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            getContext().getDrawable(iconResIds[i]), null, null, null);
                    view.setCompoundDrawablePadding(DensityUtils.dpToPx(10.0F, getContext()));
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                view.setOnClickListener(optionClick);
            }
        }
    }

    private void syncOptionViews() {
        if (spareViews == null) {
            spareViews = new ArrayList<>();
        }

        int childCount = optionsLayout.getChildCount();

        // Example: 2 children and 4 labels add 4 - 2 = 2 rows. Spare rows are used first, then
        // fresh rows are inflated straight into the layout.
        if (childCount < labels.length) {
            for (int i = 0; i < labels.length - childCount; i++) {
                if (spareViews.size() > 0) {
                    TextView view = spareViews.remove(0);
                    optionsLayout.addView(view);
                } else {
                    // Inflating with the layout as root attaches the row. The row must be a
                    // TextView because refreshOptions casts every child.
                    LayoutInflater.from(getContext()).inflate(R.layout.item_options, optionsLayout);
                }
            }
        } else if (childCount >= labels.length) {
            // 每次移除后后面的子View前移，所以总是取第labels.length个
            for (int i = labels.length; i < childCount; i++) {
                // Example: 5 children and 3 labels run i = 3 and 4. Each pass removes the child
                // now at index 3 and keeps it as a spare.
                TextView view = (TextView) optionsLayout.getChildAt(labels.length);
                if (!spareViews.contains(view)) {
                    spareViews.add(view);
                }
                optionsLayout.removeView(view);
            }
        }
    }

    public OptionsDialog setLabels(CharSequence[] labels) {
        this.labels = labels;
        refreshOptions();

        return this;
    }

    public OptionsDialog setItems(CharSequence[] labels) {
        return setLabels(labels);
    }

    public OptionsDialog setOptions(CharSequence[] labels) {
        return setLabels(labels);
    }

    /**
     * If no labels are set yet, refreshOptions does nothing, so the icons appear once setLabels
     * runs.
     */
    public OptionsDialog setIconResIds(@DrawableRes int[] resIds) {
        this.iconResIds = resIds;
        refreshOptions();

        return this;
    }

    public OptionsDialog setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
        return this;
    }

    /**
     * Makes the title visible on every call.
     */
    public OptionsDialog setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);

        return this;
    }

    public interface OnOptionClickListener {
        void onOptionClick(OptionsDialog dlg, int option);
    }
}
