/*
 * A centred, content-sized confirmation dialog for approving one club application. bindMember
 * stores the member and the list position and puts the member's nick name into the message. Only
 * the confirm button passes them to the listener. Both buttons then hide the dialog, so one
 * instance can be bound again and reused.
 */
package com.belraren.mobile.ui.club.application.reject;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.club.ClubMember;
import com.belraren.shortvideo.R;

import java.util.Locale;

/**
 * Confirmation before approving an application; the bound member and position reach the listener.
 */
public class ApproveCheckDialog extends Dialog implements View.OnClickListener {
    private final ApproveDialogListener listener;
    private final Context context;
    /**
     * Set by bindMember. If confirm is tapped before any bind, the listener gets a null member and
     * position 0.
     */
    private ClubMember member;
    private int position;

    public ApproveCheckDialog(@NonNull Context context, ApproveDialogListener listener) {
        super(context, R.style.com_anim_dialog);
        setContentView(R.layout.layout_approve_check);
        // The window can be null, and in that case the default size and placement stay in effect.
        final Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
        }
        this.context = context;
        this.listener = listener;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void bindMember(ClubMember member, int position) {
        this.member = member;
        this.position = position;
        TextView contentView = findViewById(R.id.content);
        // The nick name fills the placeholder in the localized approval message.
        contentView.setText(String.format(Locale.getDefault(),
                context.getString(R.string.club_member_application_dialog_adjudge_approve_content), member.nick_name));
    }

    @Override
    public void onClick(View v) {
        // Cancel, or a null listener, only closes the dialog.
        if (v.getId() == R.id.confirm && listener != null) {
            listener.onApproveConfirmed(member, position);
        }
        // hide keeps the dialog instance alive, unlike dismiss, so the caller can bind another
        // member and show it again.
        hide();
    }

    public interface ApproveDialogListener {
        void onApproveConfirmed(ClubMember member, int index);
    }
}
