/*
 * Shows club membership applications in a paged RecyclerView list and turns each row's pass and
 * reject taps into ApplicationActionListener calls. The adapter owns the member list, and that
 * list only grows by appending pages, so a row index handed to the listener still names the same
 * member when a request result comes back. The caller drives a row's state with
 * updateAdjudgeStatus, and each rebind renders from the member's adjudge_status. Pending rows show
 * enabled buttons and the application info. Processing rows keep the buttons but disable them and
 * show a progress bar. Passed or rejected rows swap the buttons for a result tag and a decision
 * memo.
 */
package com.belraren.mobile.ui.club.application.list;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.club.ClubMember;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.shortvideo.R;

import app.log.DateUtils;
import app.log.StringUtils;
import app.util.AnimationHelper;
import app.util.CountFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MemberApplicationAdapter extends LoadMoreAdapter {

    /**
     * Backing list for the data rows, and also the state the holders render: a status change is
     * made on these objects and then the row is rebound.
     */
    private final ArrayList<ClubMember> members = new ArrayList<>();
    private final ApplicationActionListener listener;
    /**
     * Used to resolve the memo format strings in updateAdjudgeStatus.
     */
    private final Context context;

    public MemberApplicationAdapter(Context context, ApplicationActionListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }

    /**
     * The loading footer shows its loading indicator as soon as it is created.
     */
    @Override
    protected void onLoadingHolderCreated(FooterViewHolder holder) {
        holder.showLoading();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the holder's view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_application, parent, false);
        return new ApplicationViewHolder(v, parent.getContext(), listener);
    }

    @Override
    protected int getDataCount() {
        return members.size();
    }

    /**
     * Sets one row's status in place and redraws only that row; index must be a valid position in
     * members or get throws. Only the final statuses 1 (passed) and 2 (rejected) stamp
     * adjudge_time with the device clock and write a memo, while 0 and 99 leave the old time and
     * memo, which the pending and processing layouts don't show. Example: (3, 1) marks member 3
     * passed, fills the pass-now string with the session nickname, and notifyItemChanged(3)
     * redraws it through bind.
     */
    public void updateAdjudgeStatus(int index,int adjudgeStatus){
        ClubMember member=members.get(index);
        // Skips the update for a null entry, so nothing is rebound.
        if (member!=null){
            member.adjudge_status=adjudgeStatus;

            if (adjudgeStatus==1||adjudgeStatus==2){
                member.adjudge_time=System.currentTimeMillis();
                int stringResId=(adjudgeStatus==1)?R.string.club_member_application_adjudge_pass_now: R.string.club_member_application_adjudge_reject_now;
                member.memo=String.format(Locale.getDefault(),context.getResources().getString(stringResId), UserSession.getInstance().getNickName());
            }
            notifyItemChanged(index);
        }
    }

    /**
     * An empty page is ignored, so no full redraw is triggered for it. Pages are only appended,
     * never inserted or removed, so indices already handed to listeners stay valid.
     */
    public void addMembers(List<ClubMember> members) {
        if (StringUtils.isEmpty(members)) return;
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    /**
     * The position is passed along so the holder can report which row was tapped.
     */
    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ApplicationViewHolder) holder).bind(members.get(position),position);
    }



    /**
     * Holds one row's views and the member last bound to it, and forwards button taps together
     * with that member and its position.
     */
    public static class ApplicationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Values of ClubMember.adjudge_status. The fragment sets 99 while a pass or reject request
         * is in flight.
         */
        public static final int STATUS_PENDING = 0;
        public static final int STATUS_PASSED=1;
        public static final int STATUS_REJECTED=2;
        public static final int STATUS_PROCESSING=99;
        final SimpleDraweeView avatarView;
        final TextView nickNameView;
        final TextView recordingsView;
        final TextView fansView;
        final TextView memoView;
        final TextView invitedByView;
        final TextView adjudgeTagView;
        final TextView passButton;
        final TextView rejectButton;
        final ProgressBar progressBar;
        final Context context;
        final ApplicationActionListener listener;

        /**
         * Overwritten on each bind, so after the holder is recycled a tap always refers to the row
         * currently shown.
         */
        private ClubMember member;
        private int position;


        ApplicationViewHolder(View view, Context context, ApplicationActionListener listener) {
            super(view);
            avatarView = view.findViewById(R.id.user_avatar);
            nickNameView = view.findViewById(R.id.nick_name_text_view);
            recordingsView = view.findViewById(R.id.total_recordings_text_view);
            fansView = view.findViewById(R.id.total_followers_text_view);
            memoView = view.findViewById(R.id.memo_text_view);
            invitedByView = view.findViewById(R.id.invited_by_text_view);
            adjudgeTagView = view.findViewById(R.id.adjudge_tag_text_view);
            passButton = view.findViewById(R.id.pass_button);
            rejectButton = view.findViewById(R.id.reject_button);
            progressBar = view.findViewById(R.id.progress_bar);

            passButton.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
            this.context = context;
            this.listener = listener;
        }

        /**
         * Decided rows show the decision time, then a newline, then the memo text written by
         * updateAdjudgeStatus.
         */
        private void showMemo(){
            String text = DateUtils.formatDateTime(member.adjudge_time) + "\n" + member.memo;
            memoView.setText(text);

        }

        private void showPassed() {
            resetStatusViews();
            adjudgeTagView.setBackground(context.getDrawable(R.drawable.icon_application_passed));
            adjudgeTagView.setText(context.getString(R.string.club_member_application_passed));
        }

        /**
         * Used for pending and processing rows. The invited-by line appears only when invite_by is
         * non-empty, and memoView is reused here to show the application's create_time instead of
         * a decision memo.
         */
        private void showApplyInfo(){
            invitedByView.setVisibility(VISIBLE);
            if (StringUtils.isEmpty(member.invite_by)) {
                invitedByView.setVisibility(GONE);
            } else {
                invitedByView.setText(String.format(Locale.getDefault(),context.getString(R.string.club_member_application_invited_by), member.invite_by));
                invitedByView.setVisibility(VISIBLE);
            }
            String text = String.format(Locale.getDefault(),context.getString(R.string.club_member_application_time), DateUtils.formatDateTime(member.create_time));
            memoView.setText(text);
        }

        /**
         * Disabling both buttons keeps a second tap from starting another request while one is
         * running.
         */
        private void showProcessing(){
            passButton.setEnabled(false);
            rejectButton.setEnabled(false);
            progressBar.setVisibility(VISIBLE);
        }

        private void showRejected() {
            resetStatusViews();
            adjudgeTagView.setBackground(context.getDrawable(R.drawable.icon_application_rejected));
            adjudgeTagView.setText(context.getString(R.string.club_member_application_rejected));

        }

        /**
         * Common layout for decided rows: buttons and progress bar hidden, tag shown, invited-by
         * line hidden. The caller then sets the tag's background and text.
         */
        private void resetStatusViews() {
            setActionButtonsVisibility(GONE);
            progressBar.setVisibility(GONE);
            adjudgeTagView.setVisibility(VISIBLE);
            invitedByView.setVisibility(GONE);
        }

        private void setActionButtonsVisibility(int visibility) {
            passButton.setVisibility(visibility);
            rejectButton.setVisibility(visibility);
        }

        /**
         * Each branch sets the visibility of the buttons, tag and progress bar itself, because a
         * recycled holder still carries the previous row's state.
         */
        void bind(ClubMember member, int index) {
            if (StringUtils.isEmpty(member.avatar)) {
                ImageLoaderHelper.getLoader().displayImage(R.drawable.icon_default_avatar, avatarView);
            } else {
                ImageLoaderHelper.getLoader().displayImage(member.avatar, avatarView);
            }

            fansView.setText(String.format(Locale.getDefault(),context.getString(R.string.club_member_total_fans), CountFormatter.formatCompact(member.total_follower)));
            recordingsView.setText(String.format(Locale.getDefault(),context.getString(R.string.club_member_total_recordings), CountFormatter.formatCompact(member.total_recording)));
            // An empty name is set as "" so that a recycled row never keeps the previous member's
            // name.
            nickNameView.setText(!StringUtils.isEmpty(member.nick_name) ? member.nick_name : "");
            // Stored before the switch because the show helpers read this.member.
            this.member=member;
            this.position=index;

            switch (this.member.adjudge_status) {
                case STATUS_PENDING:
                    // The buttons are re-enabled explicitly, since this holder may last have shown
                    // a processing row with both buttons disabled.
                    setActionButtonsVisibility(VISIBLE);
                    rejectButton.setEnabled(true);
                    passButton.setEnabled(true);
                    progressBar.setVisibility(GONE);
                    adjudgeTagView.setVisibility(GONE);
                    invitedByView.setVisibility(VISIBLE);
                    showApplyInfo();
                    break;
                case STATUS_PASSED:
                    showPassed();
                    showMemo();
                    break;
                case STATUS_REJECTED:
                    showRejected();
                    showMemo();
                    break;
                case STATUS_PROCESSING:
                    // The buttons stay visible but disabled, so the row keeps its shape while the
                    // request runs.
                    setActionButtonsVisibility(VISIBLE);
                    adjudgeTagView.setVisibility(GONE);
                    showProcessing();
                    showApplyInfo();
                    break;
            }

        }


        @Override
        public void onClick(View view) {
            // A tap that AnimationHelper.isDoubleClick reports as a repeat is dropped. Other taps
            // are dispatched by view id.
            if (AnimationHelper.isDoubleClick()) return;
            switch (view.getId()) {
                case R.id.pass_button:
                    listener.onPassClick(member,position);
                    break;
                case R.id.reject_button:
                    listener.onRejectClick(member,position);
                    break;
            }
        }
    }
}
