package com.belraren.mobile.widgets.dialog.sheet;

import android.content.Context;

import com.belraren.mobile.widgets.dialog.loading.LoadingDialog;

/**
 * The action sheet of a feed item.
 */
public class MoreActionSheet extends LoadingDialog {

    public MoreActionSheet(Context context, OnMoreActionListener listener) {
        super(context, listener);
    }
}
