/*
 * Shows dlg_other_report_cause in DialogStyle, with a fixed width and a height that fits its
 * content.
 */
package com.belraren.mobile.ui.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;

public class OtherReportCauseDialog extends Dialog {

    public OtherReportCauseDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dlg_other_report_cause);

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // 280dp is converted to pixels for this device's density, so the width keeps the same
        // physical size across screens.
        lp.width = DensityUtils.dp2px(280f, context);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
    }
}
