/*
 * Shows a full-screen, bottom-anchored action menu for one of the user's own videos, with pin or
 * unpin, use-tool and delete options and an optional guide overlay. The constructor flags decide
 * the labels and which buttons appear. Each option reports to the WorksActionListener and then
 * closes the dialog. enableGuide only takes effect if called before show, which is where the guide
 * group is revealed.
 */
package com.belraren.mobile.ui.personal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.belraren.shortvideo.R;

import app.util.AnalyticsEvents;
import app.util.AppAnalytics;

public class LongPressMyWorksDialog extends Dialog {

    /**
     * Set by enableGuide and read only in show.
     */
    private boolean guideVisible;
    private boolean showToolButtons;
    /**
     * Current pin state of the video; it picks the button label and icon and is inverted when
     * reported to the listener.
     */
    private boolean isTopped;
    private Group guideGroup;
    private Context context;
    private WorksActionListener listener;

    public LongPressMyWorksDialog(Context context, boolean showToolButtons, boolean isTopped) {
        super(context, R.style.LongPressMyVideoDialogStyle);
        setContentView(R.layout.dialog_long_press_my_works);
        this.context         = context;
        this.showToolButtons = showToolButtons;
        this.isTopped = isTopped;

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }

        setupViews();
    }

    private void setupViews() {
        TextView    toppingButton     = findViewById(R.id.topping_button);
        TextView    useToolButton     = findViewById(R.id.use_tool_button);
        TextView    deleteVideoButton = findViewById(R.id.delete_video_button);
        View        outsideView       = findViewById(R.id.outside_view);
        View        guideBackground   = findViewById(R.id.guide_background);
                    guideGroup        = findViewById(R.id.guideGroup);

        toppingButton.setText(isTopped ? context.getString(R.string.cancel_topping):context.getString(R.string.topping));
        toppingButton.setCompoundDrawablesWithIntrinsicBounds(isTopped ? R.drawable.icon_untop_video:R.drawable.icon_set_top_video,0,0,0);

        // Without the tool buttons, the pinning button is repurposed: it is relabeled use tool and
        // its click calls onUseToolClick instead of onTopToggle.
        if (! showToolButtons) {
            useToolButton.setVisibility(View.GONE);
            deleteVideoButton.setVisibility(View.GONE);

            toppingButton.setText(context.getString(R.string.use_tool_str));
        }

        // Tapping the guide background hides only the guide; the menu stays open.
        guideBackground.setOnClickListener(v -> guideGroup.setVisibility(View.GONE));
        outsideView.setOnClickListener(v -> dismiss());
        toppingButton.setOnClickListener(v -> {
            if (! showToolButtons) {
                listener.onUseToolClick();
            }
            else {
                Bundle bundle = new Bundle();
                // Records the requested action: 1 when the video is about to be pinned, 0 when it
                // is about to be unpinned.
                bundle.putString("istop", isTopped ? "0":"1");
                AppAnalytics.logEvent(AnalyticsEvents.myInfoPressMenuSetTop, bundle);
                // Passes the target state, for example false when an already pinned video is
                // tapped.
                listener.onTopToggle(! isTopped);
            }
            dismiss();
        });
        useToolButton.setOnClickListener(v -> {
            listener.onUseToolClick();
            dismiss();
        });
        deleteVideoButton.setOnClickListener(v -> {
            listener.onDeleteClick();
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
        if (guideVisible) guideGroup.setVisibility(View.VISIBLE);
    }

    public void enableGuide() {
        guideVisible = true;
    }

    public interface WorksActionListener {

        void onUseToolClick();
        void onTopToggle(boolean toToppedStatus);
        void onDeleteClick();
    }

    /**
     * Must be set before a button can be tapped, as the click handlers call the listener without a
     * null check.
     */
    public void setListener(WorksActionListener listener) {
        this.listener = listener;
    }



}
