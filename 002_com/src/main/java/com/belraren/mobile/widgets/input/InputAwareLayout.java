package com.belraren.mobile.widgets.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches one editor between the soft keyboard and an in-app input such as the emoji drawer:
 * at most one of the two is up at a time.
 */
public class InputAwareLayout extends KeyboardAwareLinearLayout {

    /** An input that stands in for the soft keyboard. */
    public interface InputView {
        void show(int height, boolean immediate);

        void hide(boolean immediate);

        boolean isShowing();
    }

    private InputView current;

    public InputAwareLayout(Context context) {
        super(context);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView getCurrentInput() {
        return current;
    }

    /**
     * Closes the soft keyboard if open and shows input in its place.
     */
    public void showInput(EditText editText, InputView input) {
        boolean immediate = isKeyboardOpen() || current != null;
        if (isKeyboardOpen()) {
            hideSoftKeyboard(editText);
        }
        if (current != null && current != input) {
            current.hide(true);
        }
        input.show(getKeyboardHeight(), immediate);
        current = input;
    }

    public void show(EditText editText, InputView input) {
        showInput(editText, input);
    }

    /**
     * Hides the current input if any and opens the soft keyboard for editText.
     */
    public void showSoftKeyboard(EditText editText) {
        if (current != null) {
            current.hide(true);
            current = null;
        }
        editText.requestFocus();
        InputMethodManager imm = inputMethodManager();
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    public void showSoftkey(EditText editText) {
        showSoftKeyboard(editText);
    }

    public void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = inputMethodManager();
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Closes whichever input is up: the soft keyboard or the current input view.
     */
    public void hideCurrentInput(EditText editText) {
        if (isKeyboardOpen()) {
            hideSoftKeyboard(editText);
        }
        if (current != null) {
            current.hide(true);
            current = null;
        }
    }

    public boolean isInputOpen() {
        return isKeyboardOpen() || (current != null && current.isShowing());
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
