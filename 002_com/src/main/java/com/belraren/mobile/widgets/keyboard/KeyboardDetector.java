/*
 * A zero-width, full-height popup is laid over the activity's content view and set to resize with
 * the soft input, so its visible display frame shrinks when the keyboard opens. After each layout
 * pass of the popup view, the keyboard height is computed as screen height minus the frame's
 * bottom and passed to the listener with the current orientation. start or showPopup must run once
 * the content view has a window token, and close, release or clear drop the listener before
 * dismissing.
 */
package com.belraren.mobile.widgets.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.belraren.shortvideo.R;

public class KeyboardDetector extends PopupWindow {

    private static final String TAG = "sample_KeyboardHeightProvider";

    private final Activity activity;
    private OnKeyboardHeightListener heightListener;

    private final View popupView;
    private final View anchorView;

    /**
     * These hold the last nonzero height seen in each orientation; a zero reading leaves them
     * unchanged.
     */
    private int landscapeKeyboardHeight;
    private int portraitKeyboardHeight;

    public KeyboardDetector(Activity activity) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.keyborad_popupwindow, null, false);
        setContentView(popupView);

        // ADJUST_RESIZE makes the popup's window shrink above the keyboard, which moves the
        // visible frame bottom that updateKeyboardHeight reads.
        setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        this.anchorView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering the content, while full height lets its frame
        // span the screen down to the keyboard.
        setWidth(0);
        setHeight(LayoutParams.MATCH_PARENT);

        // This fires on every layout pass of the popup view, including the resize when the
        // keyboard shows or hides.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (popupView != null) {
                updateKeyboardHeight();
            }
        });
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void updateKeyboardHeight() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = getOrientation();
        // For example, a 2000-pixel screen with the frame bottom at 1200 gives 800, and with the
        // keyboard hidden both are equal, which gives 0.
        int keyboardHeight = screenSize.y - rect.bottom;

        if (keyboardHeight == 0) {
            notifyListener(0, orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitKeyboardHeight = keyboardHeight;
                notifyListener(portraitKeyboardHeight, orientation);
            } else {
                landscapeKeyboardHeight = keyboardHeight;
                notifyListener(landscapeKeyboardHeight, orientation);
            }
        }
    }

    public void close() {
        heightListener = null;
        dismiss();
    }

    public void showPopup() {
        // Before the content view is attached to a window this does nothing, so a call made too
        // early must be repeated later, and a popup already showing is not shown twice.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void setHeightListener(OnKeyboardHeightListener listener) {
        this.heightListener = listener;
    }

    public void setListener(KeyboardListener listener) {
        // This wraps the KeyboardListener in a method reference and replaces any listener set
        // before.
        setHeightListener(listener::onKeyboardHeightChanged);
    }

    public void start() {
        showPopup();
    }

    public void release() {
        close();
    }

    public void clear() {
        close();
    }

    /**
     * The listener is null after close, so layout callbacks that arrive late are dropped.
     */
    private void notifyListener(int keyboardHeight, int orientation) {
        if (heightListener != null) {
            heightListener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }
}
