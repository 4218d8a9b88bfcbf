package app.log;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘帮助类
 */
public class KeyboardUtils {

    // ---------------------------------------
    // ------- hide keyboard -------
    // ---------------------------------------

    /**
     * Hide the soft input.
     *
     * @param activity The activity.
     */
    public static void hideKeyboard(final Activity activity) {
        if (activity != null) {
            // getCurrentFocus is null when nothing has focus; the View overload treats that as a
            // no-op.
            hideKeyboard(activity.getCurrentFocus());
        }
    }

    /**
     * Hide the soft input.
     *
     * @param view The view.
     */
    public static void hideKeyboard(final View view) {
        if (view != null) {
            IBinder token = view.getWindowToken();
            // A view that is not attached to a window has no token, so there is no window to hide
            // the keyboard from.
            if (token != null) {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    // ---------------------------------------
    // ------- show keyboard -------
    // ---------------------------------------

    /**
     * Show the soft input.
     *
     * @param activity The activity.
     */
    public static void showKeyboard(final Activity activity) {
        if (activity != null) {
            showKeyboard(activity.getCurrentFocus());
        }
    }

    /**
     * Show the soft input.
     *
     * @param view The view.
     */
    public static void showKeyboard(final View view) {
        // The view must actually take focus, because the input method attaches to the focused
        // view. If focus is refused, nothing is shown.
        if (view != null && view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    // ---------------------------------------
    // ------- whether soft input is visible -------
    // ---------------------------------------

    /**
     * Return whether soft input is visible.
     *
     * @param activity The activity.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isKeyboardShowing(final Activity activity) {
        // Unlike the hide and show overloads, this one needs a non-null activity with a window.
        return isKeyboardShowing(activity.getWindow().getDecorView());
    }

    /**
     * Return whether soft input is visible.
     *
     * @param rootView The root view.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isKeyboardShowing(final View rootView) {
        if (rootView != null) {
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area still visible.
            rootView.getWindowVisibleDisplayFrame(r);
            // The threshold scales with density. At density 3 it is 300 px, so heightPixels 2000
            // with a visible bottom of 1100 leaves 900 hidden and counts as showing.
            DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
            // treat more than 100dp of hidden screen height as a visible keyboard
            return dm.heightPixels - r.bottom > 100 * dm.density;
        }
        return false;
    }

    /**
     * 显示输入法选择器
     */
    public static void showInputMethodPicker2(Context context) {
        // Opens the system chooser for switching input methods.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();
    }
}
