/*
 * A dialog with a title, message, check button and close button. Chained setters store their
 * texts, which are copied into the views only when onCreate runs bindViews. The setters must
 * therefore be called before the dialog is first shown; later calls change the fields but not the
 * screen. Button taps go to onClick, which forwards them to the two listeners passed to the
 * constructor.
 */
package com.belraren.mobile.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belraren.shortvideo.R;

public class ColumnDialog extends Dialog implements View.OnClickListener {

    public interface OnCloseListener {
        void onClose(Dialog dialog, boolean confirm);
    }

    public interface OnCheckListener {
        void onCheck(Dialog dialog, boolean check);
    }

    private String titleText;
    private String checkText;
    private String closeText;
    private String messageText;

    private OnCloseListener closeListener;
    private OnCheckListener checkListener;
    private TextView titleView;
    private TextView checkButton;
    private TextView closeButton;
    private TextView messageView;

    public ColumnDialog(Context context, OnCloseListener closeListener, OnCheckListener checkListener) {
        super(context);
        this.closeListener = closeListener;
        this.checkListener = checkListener;
    }

    public ColumnDialog(Context context, int themeResId, OnCloseListener closeListener, OnCheckListener checkListener) {
        super(context, themeResId);
        this.closeListener = closeListener;
        this.checkListener = checkListener;
    }

    public ColumnDialog setCheckText(String checkText) {
        this.checkText = checkText;
        return this;
    }

    public ColumnDialog setMessage(String msg) {
        this.messageText = msg;
        return this;
    }

    public ColumnDialog setCloseText(String closeText) {
        this.closeText = closeText;
        return this;
    }

    public ColumnDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The check button reports true and then always dismisses the dialog.
            case R.id.column_dialog_check:
                if (checkListener != null) {
                    checkListener.onCheck(this, true);
                }
                dismiss();
                break;
            // The close button also reports confirm as true and does not dismiss. The close
            // listener has to dismiss the dialog itself if it should go away.
            case R.id.column_dialog_close:
                if (closeListener != null) {
                    closeListener.onClose(this, true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_dialog);
        // Tapping outside closes the dialog without calling either listener.
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    private void bindViews() {
        titleView = findViewById(R.id.column_dialog_title);
        messageView = findViewById(R.id.column_dialog_message);
        closeButton = findViewById(R.id.column_dialog_close);
        checkButton = findViewById(R.id.column_dialog_check);
        checkButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Null or empty texts leave whatever text the layout defines.
        if (!TextUtils.isEmpty(checkText)) {
            checkButton.setText(checkText);
        }
        if (!TextUtils.isEmpty(closeText)) {
            closeButton.setText(closeText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }
    }

    /**
     * messageView is assigned in bindViews, so this works only after onCreate, that is, once the
     * dialog has been shown.
     */
    public ColumnDialog setMessageColor(int color) {
        messageView.setTextColor(color);
        return this;
    }
}
