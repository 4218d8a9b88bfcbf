/*
 * Shows a full-width menu at the bottom of the screen for a collected item, with a use-tool option
 * and an optional cancel-like option. Each option forwards the choice to the
 * CollectionActionListener and then closes the dialog; a tap on outside_view only closes it.
 */
package com.belraren.mobile.ui.personal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraren.shortvideo.R;

public class LongPressCollectionDialog extends Dialog {

    private Context context;
    /**
     * From the constructor; when false, the cancel-like option is set to GONE so it takes no
     * space.
     */
    private boolean canCancelLike;
    private CollectionActionListener listener;

    public LongPressCollectionDialog(Context context, boolean canShowCancelLike) {
        super(context, R.style.LongPressMyVideoDialogStyle);
        setContentView(R.layout.dialog_long_press_my_collection);
        this.context = context;
        this.canCancelLike = canShowCancelLike;

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }

        // Called after setContentView and after canCancelLike is stored, since setupViews reads
        // both.
        setupViews();
    }

    private void setupViews() {
        TextView useProperty = findViewById(R.id.use_property);
        TextView cancelLike  = findViewById(R.id.cancel_like);
        View outsideView     = findViewById(R.id.outside_view);

        useProperty.setText(context.getString(R.string.use_tool_str));
        cancelLike.setText(context.getString(R.string.cancel_like));
        if (!canCancelLike) {
            cancelLike.setVisibility(View.GONE);
        }

        outsideView.setOnClickListener(v -> dismiss());
        useProperty.setOnClickListener(v -> {
            // The listener is called without a null check, so setListener must run before the user
            // can tap an option.
            listener.onUseToolClick();
            dismiss();
        });
        cancelLike.setOnClickListener(v -> {
            listener.onCancelLikeClick();
            dismiss();
        });
    }

    public void setListener(CollectionActionListener listener) {
        this.listener = listener;
    }

    public interface CollectionActionListener {

        void onUseToolClick();
        void onCancelLikeClick();
    }
}
