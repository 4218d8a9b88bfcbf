/*
 * Confirmation dialog for removing a club member, with a toggle for also adding them to the
 * blacklist. The dialog is built once and reused. setMember must run before each show to load the
 * member, reset the toggle and put the nickname into the message. Confirm reports the toggle,
 * member and position to RemoveConfirmListener and then hides the dialog; cancel only hides it.
 */
package com.belraren.mobile.ui.club.member.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.club.ClubMember;
import com.belraren.shortvideo.R;

import java.util.Locale;

public class RemoveMemberDialog extends Dialog implements View.OnClickListener {

    private ImageView selectIcon;
    /**
     * Starts false and is reset by setMember, so each removal begins unchecked.
     */
    private boolean blackListChecked;
    private Context context;
    private RemoveConfirmListener listener;
    private ClubMember member;
    private int position;

    public RemoveMemberDialog(@NonNull Context context, RemoveConfirmListener listener) {
        super(context, R.style.com_anim_dialog);

        setContentView(R.layout.layout_remove_club_member);

        // Sizes the window to its content and centres it. If getWindow returns null, the style's
        // defaults are kept.
        Window window = this.getWindow();

        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width =WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }


        this.context = context;
        this.listener = listener;
        // Runs after setContentView, since the lookups in initViews need the layout.
        initViews();

    }

    public void setMember(ClubMember member, int position) {
        this.member = member;
        this.position = position;
        blackListChecked = false;
        selectIcon.setImageResource(R.drawable.shape_unselect_add_to_black_list);
        TextView content = findViewById(R.id.content);
        content.setText(String.format(Locale.getDefault(), context.getString(R.string.club_member_remove_member_content), this.member.nick_name));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // hide rather than dismiss keeps the instance so the host can reuse it.
                hide();
                break;
            case R.id.confirm:
                if (listener != null) {
                    listener.onConfirm(blackListChecked, member, position);
                }
                hide();
                break;
            case R.id.add_to_black_list:
            // The label row and the icon both toggle the same flag and swap the icon to match.
            case R.id.icon_select:
                blackListChecked = !blackListChecked;
                if (blackListChecked) {
                    selectIcon.setImageResource(R.drawable.ic_check);
                } else {
                    selectIcon.setImageResource(R.drawable.shape_unselect_add_to_black_list);
                }
                break;

        }


    }

    /**
     * selectIcon is kept as a field because both the toggle and setMember change its image.
     */
    private void initViews() {
        selectIcon = findViewById(R.id.icon_select);
        selectIcon.setOnClickListener(this);
        findViewById(R.id.add_to_black_list).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

    }


    public interface RemoveConfirmListener {
        void onConfirm(boolean addToBlackList, ClubMember member, int position);
    }
}
