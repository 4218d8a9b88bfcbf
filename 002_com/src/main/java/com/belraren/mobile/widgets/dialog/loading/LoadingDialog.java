/*
 * Builds its rows in code into a white vertical LinearLayout and shows it as a full-width dialog
 * with no title, pinned to the bottom of the window. setOptionItems rebuilds every row. Each
 * option row reads the info field when tapped, so setActionInfo or either of its two aliases may
 * be called before or after the rows exist, but it must come before the tap or the tap is ignored.
 * The cancel row only dismisses.
 */
package com.belraren.mobile.widgets.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraren.mobile.model.wall.WallItemMoreActionInfo;
import com.belraren.mobile.widgets.dialog.sheet.OnMoreActionListener;
import com.belraren.mobile.widgets.dialog.sheet.SheetItem;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet of actions for one wall item: a row per option (icon and text) and a cancel
 * row. A tap on an option tells the listener with the option's type and the item's info; the
 * listener dismisses the sheet.
 */
public class LoadingDialog extends Dialog {

    private final OnMoreActionListener listener;
    private final LinearLayout content;
    private List<SheetItem> optionItems = new ArrayList<>();
    private WallItemMoreActionInfo info;

    public LoadingDialog(Context context, OnMoreActionListener listener) {
        super(context);
        this.listener = listener;
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A transparent window background drops the default dialog frame, so the white content
            // spans the full width set just below.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOptionItems(List<SheetItem> items) {
        // Null becomes an empty list, which leaves only the cancel row.
        optionItems = items != null ? items : new ArrayList<>();
        buildRows();
    }

    public void setActionInfo(WallItemMoreActionInfo info) {
        this.info = info;
    }

    public void setMoreActionInfo(WallItemMoreActionInfo info) {
        setActionInfo(info);
    }

    public void setInfo(WallItemMoreActionInfo info) {
        setActionInfo(info);
    }

    private void buildRows() {
        content.removeAllViews();
        for (final SheetItem item : optionItems) {
            TextView row = createRow();
            // A text resource of 0 leaves the row with no text, and an icon of 0 likewise leaves
            // it with no icon.
            if (item.getTextRes() != 0) {
                row.setText(item.getTextRes());
            }
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
            row.setOnClickListener(v -> {
                // Taps made before setActionInfo, or with no listener, do nothing, and the dialog
                // is not dismissed here.
                if (listener != null && info != null) {
                    listener.onMoreAction(item.getType(), info);
                }
            });
            content.addView(row);
        }
        TextView cancel = createRow();
        cancel.setText(R.string.action_sheet_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> dismiss());
        content.addView(cancel);
    }

    private TextView createRow() {
        TextView row = new TextView(getContext());
        // 16 dp converted to pixels and truncated, e.g. 48 on a density-3 screen; it serves as
        // both the padding and the icon gap.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setTextColor(Color.BLACK);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }
}
