package com.belraren.mobile.widgets.dialog.sheet;

import android.content.Context;

import com.belraren.mobile.widgets.dialog.loading.LoadingDialog;

/**
 * The action sheet of a club wall item.
 */
public class MoreActionDialog extends LoadingDialog {

    public MoreActionDialog(Context context, OnMoreActionListener listener) {
        super(context, listener);
    }
}
