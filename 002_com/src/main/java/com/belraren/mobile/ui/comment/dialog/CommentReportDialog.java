package com.belraren.mobile.ui.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;

/**
 * The report reasons of a comment (cause1 to cause4, cause6 for another reason, close). The
 * caller sets the click of each row.
 */
public class CommentReportDialog extends Dialog {

    public CommentReportDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_comment_report);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = DensityUtils.dp2px(280f, context);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
    }
}
