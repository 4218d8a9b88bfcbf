/*
 * Detects the soft keyboard from layout passes. After each onLayout it measures how far the root
 * view reaches below the window's visible frame and keeps that as the keyboard height when it
 * passes a density-scaled threshold. It flips the open flag only on a change of state, so
 * listeners hear once per open and once per close. Four listener sets, each kept in insertion
 * order without duplicates, are told in a fixed order: shown and state listeners on open; hidden,
 * state and panel listeners on close.
 */
package com.belraren.mobile.widgets.input;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A LinearLayout that watches its window's visible frame on each layout and tells its listeners
 * when the soft keyboard opens or closes (more than 100 dp of the window covered).
 */
public class KeyboardAwareLinearLayout extends LinearLayout {

    /** Told when the soft keyboard opens. */
    public interface OnKeyboardShownListener {
        void onKeyboardShown();
    }

    /** Told when the soft keyboard closes. */
    public interface OnKeyboardHiddenListener {
        default void onKeyboardHidden() {
        }

        default void onInputHidden() {
        }
    }

    /** Told of keyboard changes and of scrolling while the input is up. */
    public interface KeyboardStateListener {
        default void onKeyboardShown() {
        }

        default void onKeyboardHidden() {
        }

        default void onInputScrolled(int scrolledY) {
        }
    }

    /** Told when the keyboard closed and the input panel should go with it. */
    public interface Listener {
        default void hideInputPanel() {
        }
    }

    private final Set<OnKeyboardShownListener> shownListeners = new LinkedHashSet<>();
    private final Set<OnKeyboardHiddenListener> hiddenListeners = new LinkedHashSet<>();
    private final Set<KeyboardStateListener> stateListeners = new LinkedHashSet<>();
    private final Set<Listener> listeners = new LinkedHashSet<>();
    private final Rect visibleFrame = new Rect();
    /**
     * 100 dp in pixels, e.g. 300 on a density-3 screen; any smaller covered height counts as no
     * keyboard.
     */
    private final int minKeyboardSize;
    private boolean keyboardOpen;
    private int keyboardHeight;

    public KeyboardAwareLinearLayout(Context context) {
        this(context, null);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        minKeyboardSize = (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The super call comes first so the check sees this pass's layout; the check runs even
        // when changed is false.
        super.onLayout(changed, l, t, r, b);
        updateKeyboardState();
    }

    private void updateKeyboardState() {
        getWindowVisibleDisplayFrame(visibleFrame);
        // Root height minus the visible bottom: e.g. root 2400 and visible bottom 1500 give 900
        // covered, which is above a 300 threshold, so the keyboard is open and 900 is kept.
        int covered = getRootView().getHeight() - visibleFrame.bottom;
        if (covered > minKeyboardSize) {
            // Updated on every open pass, so a keyboard resized while open changes the height
            // without a second open callback.
            keyboardHeight = covered;
            if (!keyboardOpen) {
                onKeyboardOpen();
            }
        } else if (keyboardOpen) {
            onKeyboardClose();
        }
    }

    protected void onKeyboardOpen() {
        keyboardOpen = true;
        // Iterates over a copy so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (OnKeyboardShownListener l : shownListeners.toArray(new OnKeyboardShownListener[0])) {
            l.onKeyboardShown();
        }
        for (KeyboardStateListener l : stateListeners.toArray(new KeyboardStateListener[0])) {
            l.onKeyboardShown();
        }
    }

    protected void onKeyboardClose() {
        keyboardOpen = false;
        for (OnKeyboardHiddenListener l : hiddenListeners.toArray(new OnKeyboardHiddenListener[0])) {
            // Each hidden listener gets both callbacks, onKeyboardHidden first and then
            // onInputHidden.
            l.onKeyboardHidden();
            l.onInputHidden();
        }
        for (KeyboardStateListener l : stateListeners.toArray(new KeyboardStateListener[0])) {
            l.onKeyboardHidden();
        }
        for (Listener l : listeners.toArray(new Listener[0])) {
            l.hideInputPanel();
        }
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    /**
     * The last height seen while the keyboard was open, 0 before that.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void addOnKeyboardShownListener(OnKeyboardShownListener listener) {
        shownListeners.add(listener);
    }

    public void removeOnKeyboardShownListener(OnKeyboardShownListener listener) {
        shownListeners.remove(listener);
    }

    public void addOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.add(listener);
    }

    public void removeOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.remove(listener);
    }

    public void addKeyboardStateListener(KeyboardStateListener listener) {
        stateListeners.add(listener);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
