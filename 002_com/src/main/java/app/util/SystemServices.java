/*
 * Shortcut casts for two system services looked up from the given context; each returns whatever
 * Context.getSystemService returns, null included.
 */
package app.util;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SystemServices {

    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
