/*
 * Builds a new dialog and a new set of rows on every show call from whatever the fluent setters
 * left in the fields, so the setters must run before show. Each row closes the dialog first and
 * only then runs its action through menuListener. The row order is fixed: dislike, save, the
 * favourite toggle, the tail rows, the internal rows, and cancel last.
 */
package com.belraren.mobile.ui.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraren.shortvideo.R;

/**
 * The long-press menu of a video page: a sheet of actions at the bottom of the screen. Not
 * interested, save and favourite are always offered; topic managers get tail actions for topic
 * videos, and the internal tools (reward, audit log) show when enabled.
 */
public class VideoLongPressMenu {

    /** The menu's actions. */
    public interface MenuListener {
        void onDislike();

        void onSaveLocal();

        void onAuditLog();

        void onTailLog();

        void onCollect();

        void onCancelTail();

        void onManage();

        void onTailVideo();

        void onTagSelected(int tagPosition, String tagName);
    }

    private final Context context;
    /**
     * When true, show adds the manage and audit log rows.
     */
    private boolean internalEnabled;
    /**
     * Only picks the favourite row's label; the row calls onCollect either way.
     */
    private boolean favored;
    private int sourceType;
    private boolean tailEnabled;
    private boolean isTail;
    private int pageType;
    /**
     * May stay null: every row then only closes the dialog, as addItem checks it before running an
     * action.
     */
    private MenuListener menuListener;

    public VideoLongPressMenu(Context context) {
        this.context = context;
    }

    public VideoLongPressMenu setInternalEnabled(boolean enabled) {
        this.internalEnabled = enabled;
        return this;
    }

    public VideoLongPressMenu setFavored(boolean favored) {
        this.favored = favored;
        return this;
    }

    public VideoLongPressMenu setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    /** enabled: the viewer may move this video to the tail; isTail: it is there already. */
    public VideoLongPressMenu setTailState(boolean enabled, boolean isTail) {
        this.tailEnabled = enabled;
        this.isTail = isTail;
        return this;
    }

    public VideoLongPressMenu setPageType(int pageType) {
        this.pageType = pageType;
        return this;
    }

    public VideoLongPressMenu setMenuListener(MenuListener listener) {
        this.menuListener = listener;
        return this;
    }

    /**
     * Returns the dialog already shown, so the caller can dismiss it later.
     */
    public Dialog show() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // The lambdas read menuListener when a row is tapped, not when the row is built, so the
        // listener set at tap time is the one called.
        addItem(dialog, sheet, R.string.video_menu_dislike, () -> menuListener.onDislike());
        addItem(dialog, sheet, R.string.video_menu_save_local, () -> menuListener.onSaveLocal());
        // Both labels lead to onCollect, so the listener decides from its own state whether to add
        // or remove the favourite.
        addItem(dialog, sheet, favored ? R.string.video_menu_cancel_collect : R.string.video_menu_collect,
                () -> menuListener.onCollect());
        // With tailEnabled, isTail picks exactly one of cancel tail or tail, and the tail log row
        // follows in both cases.
        if (tailEnabled) {
            if (isTail) {
                addItem(dialog, sheet, R.string.video_menu_cancel_tail, () -> menuListener.onCancelTail());
            } else {
                addItem(dialog, sheet, R.string.video_menu_tail, () -> menuListener.onTailVideo());
            }
            addItem(dialog, sheet, R.string.video_menu_tail_log, () -> menuListener.onTailLog());
        }
        if (internalEnabled) {
            addItem(dialog, sheet, R.string.video_menu_manage, () -> menuListener.onManage());
            addItem(dialog, sheet, R.string.video_menu_audit_log, () -> menuListener.onAuditLog());
        }
        // A null action makes this row only close the dialog.
        addItem(dialog, sheet, R.string.cancel, null);
        dialog.setContentView(sheet);
        // The window is checked for null before styling. The transparent background leaves only
        // the white sheet visible, full width and fixed to the bottom edge.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        return dialog;
    }

    private void addItem(Dialog dialog, LinearLayout sheet, int textRes, Runnable action) {
        TextView item = new TextView(context);
        item.setText(textRes);
        item.setTextColor(Color.parseColor("#FF333333"));
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        // Converts 14 dp to pixels by screen density and truncates: at density 3.0 this is 42 px
        // on every side, at 1.5 it is 21.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            // Dismissing comes before the action check, so the dialog closes even when the action
            // is null or no listener is set.
            dialog.dismiss();
            if (action != null && menuListener != null) {
                action.run();
            }
        });
        // Rows stretch to the full width, so the whole row can be tapped.
        sheet.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
