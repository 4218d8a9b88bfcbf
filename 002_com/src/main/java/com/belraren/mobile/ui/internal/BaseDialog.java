package com.belraren.mobile.ui.internal;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the internal (staff) dialogs: a plain Dialog; the subclasses set their layout and
 * window attributes.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
