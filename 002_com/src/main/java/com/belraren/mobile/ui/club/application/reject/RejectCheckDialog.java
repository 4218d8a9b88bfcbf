/*
 * Confirmation dialog for rejecting one application, with a toggle that also asks to add the
 * applicant to the black list. One instance is meant to be reused. bindMember loads a member and
 * position and clears the toggle before each show. Confirm reports the toggle, member and position
 * to RejectConfirmListener and then hides the dialog rather than dismissing it.
 */
package com.belraren.mobile.ui.club.application.reject;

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

public class RejectCheckDialog extends Dialog implements View.OnClickListener{
    private RejectConfirmListener listener;

    private Context context;
    /**
     * Whether to black-list the applicant. bindMember resets it to false.
     */
    private boolean checked;
    private ImageView selectIcon;
    private ClubMember member;
    private int position;

    /**
     * The content view is set before initViews, because findViewById needs it. The window wraps
     * its content and is centred.
     */
    public RejectCheckDialog(@NonNull Context context,RejectConfirmListener listener) {
        super(context, R.style.com_anim_dialog);
        setContentView(R.layout.layout_reject_check);
        final Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
        }
        this.context=context;
        this.listener=listener;
        initViews();
    }

    /**
     * Binds the member and its position and resets the check state,
     * so that one dialog instance can be reused for every member.
     * */
    public void bindMember(ClubMember member,int position){
        this.member=member;
        this.position=position;
        checked=false;
        selectIcon.setImageResource(R.drawable.shape_unselect_add_to_black_list);
        TextView contentView=findViewById(R.id.content);
        contentView.setText(String.format(Locale.getDefault(),
                context.getString(R.string.club_member_application_dialog_adjudge_reject_content),this.member.nick_name));
    }

    /**
     * Confirm calls the listener only when one was given. Cancel only hides the dialog. Either the
     * label row or the icon flips the toggle, and the icon is swapped to match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:
                if (listener!=null) listener.onRejectConfirmed(checked,member,position);
                hide();
                break;
            case R.id.cancel:
                hide();
                break;
            case R.id.add_to_black_list:
            case R.id.icon_select:
                checked=!checked;

                if (checked) selectIcon.setImageResource(R.drawable.ic_check);
                else selectIcon.setImageResource(R.drawable.shape_unselect_add_to_black_list);
                break;

        }
    }

    private void initViews() {
        selectIcon=findViewById(R.id.icon_select);
        selectIcon.setOnClickListener(this);

        findViewById(R.id.add_to_black_list).setOnClickListener(this);

        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }



    public interface RejectConfirmListener{
        /**@param addToBlackList 是否拉黑申请人*/
        void onRejectConfirmed(boolean addToBlackList,ClubMember target,int position);
    }
}
