/*
 * Backs the club member management list. Loaded member pages are appended to an in-memory list,
 * and each row shows the avatar, nickname, counts, role badges and change-role and remove buttons.
 * Row clicks go through MemberActionListener to the host. The host calls setProcessing while a
 * request runs, then setMemberRole or removeMember with the result. Each of these finds the row by
 * user_id and refreshes only that item. adminCount, set from the first page, decides which action
 * buttons the rows show.
 */
package com.belraren.mobile.ui.club.member.adapter;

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
import com.belraren.mobile.model.club.ClubMemberRole;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AnimationHelper;
import app.util.CountFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Footer and paging behaviour come from LoadMoreAdapter; this class supplies the data rows through
 * getDataCount, createDataViewHolder and bindDataViewHolder.
 */
public class MemberAdapter extends LoadMoreAdapter {

    /**
     * Rows are kept in load order. Entries are changed in place (role, processing flag) rather
     * than replaced, so holders rebind from the same objects.
     */
    private final ArrayList<ClubMember> members = new ArrayList();
    private final MemberActionListener listener;
    /**
     * This is the viewer's role, passed to every row bind. Only the value 1 lets the viewer change
     * roles. It stays 0 until updateCurrentUserRole runs, and rows treat 0 the same as 2.
     */
    private int adminCount;

    public MemberAdapter(Context context, MemberActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onLoadingHolderCreated(FooterViewHolder holder) {
        // The footer shows its loading state as soon as it is created.
        holder.showLoading();
    }

    /**
     * Only the first entry of the list passed in is checked, so this should get the first page
     * before its rows bind. An empty list leaves adminCount unchanged.
     */
    public void updateCurrentUserRole(List<ClubMember> datas) {
        if (StringUtils.isEmpty(datas)) {
            return;
        }

        // The first member of the list is the owner: 1 if that is the current user, else 2
        if (UserSession.getInstance().isCurrentUser(datas.get(0).user_id)) {
            adminCount = 1;
        } else {
            adminCount = 2;
        }
    }

    /**
     * Removes only the first row whose user_id matches and notifies that single removal. An id
     * that is not in the list changes nothing.
     */
    public void removeMember(String user_id) {
        for (int i = 0; i < members.size(); i++) {
            ClubMember member = members.get(i);
            if (member.user_id.equals(user_id)) {
                members.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_member_management, viewGroup, false);
        return new MemberViewHolder(view, viewGroup.getContext(), listener);
    }

    @Override
    protected int getDataCount() {
        return members.size();
    }

    /**
     * Counts role 2 rows among the pages loaded so far; managers not yet loaded are not counted.
     * For example, roles [1, 2, 2, 3] give 2.
     */
    public int countManagers() {
        int count = 0;
        for (ClubMember member : members) {
            if (member.member_role == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Appends the batch and refreshes the whole list; an empty batch does nothing. Members are not
     * checked for duplicates.
     */
    public void addMembers(List<ClubMember> datas) {
        if (StringUtils.isEmpty(datas)) {
            return;
        }
        members.addAll(datas);
        notifyDataSetChanged();

    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int dataPosition) {
        // createDataViewHolder always builds a MemberViewHolder, which this cast relies on.
        MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        ClubMember member = members.get(dataPosition);
        memberViewHolder.bind(member, dataPosition, adminCount);
    }

    /**
     * Marks one row busy or idle. The item refresh reruns bind, where updateButtonState shows the
     * progress bar and disables both buttons while the row is busy.
     */
    public void setProcessing(String user_id, boolean processing) {
        for (int i = 0; i < members.size(); i++) {
            ClubMember member = members.get(i);
            if (member.user_id.equals(user_id)) {
                member.isProcessing = processing;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Applies a confirmed role and clears the busy flag in one item refresh, so the row redraws
     * with the new badge and button text at once.
     */
    public void setMemberRole(String user_id, @ClubMemberRole int role) {
        for (int i = 0; i < members.size(); i++) {
            ClubMember member = members.get(i);
            if (member.user_id.equals(user_id)) {
                member.isProcessing = false;
                member.member_role = role;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list; role values follow ClubMemberRole.
     */
    public interface MemberActionListener {
        void onChangeRole(ClubMember member, @ClubMemberRole int role, int position);

        void onRemove(ClubMember member, int position);
    }

    /**
     * Click listeners are attached once in the constructor, while member and position are
     * overwritten on every bind. Clicks therefore act on whichever row is currently bound to this
     * recycled holder.
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final SimpleDraweeView avatarView;
        final TextView nickNameView;
        final TextView managerView;
        final TextView hostView;
        final TextView recordingsView;
        final TextView fansView;
        final TextView postView;
        final TextView changeAdminButton;
        final TextView removeButton;
        final ProgressBar progressBar;
        final MemberActionListener listener;
        final Context context;
        ClubMember member;
        int position;

        MemberViewHolder(View itemView, Context context, MemberActionListener listener) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_avatar);
            nickNameView = itemView.findViewById(R.id.nick_name_text_view);
            managerView = itemView.findViewById(R.id.manager_text_view);
            hostView = itemView.findViewById(R.id.host_text_view);
            recordingsView = itemView.findViewById(R.id.total_recordings_text_view);
            fansView = itemView.findViewById(R.id.total_followers_text_view);
            postView = itemView.findViewById(R.id.total_post_text_view);
            changeAdminButton = itemView.findViewById(R.id.change_admin_button);
            removeButton = itemView.findViewById(R.id.remove_member_button);
            progressBar = itemView.findViewById(R.id.progress_bar);
            changeAdminButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);

            this.context = context;
            this.listener = listener;

        }

        /**
         * Runs after applyRole, so the busy state toggles only the spinner and the buttons'
         * enabled state, not which buttons are visible.
         */
        private void updateButtonState() {

            if (member.isProcessing) {
                progressBar.setVisibility(View.VISIBLE);
                changeAdminButton.setEnabled(false);
                removeButton.setEnabled(false);
            } else {
                progressBar.setVisibility(View.GONE);
                changeAdminButton.setEnabled(true);
                removeButton.setEnabled(true);
            }
        }

        private void setButtonsVisibility(int visibility) {

            changeAdminButton.setVisibility(visibility);
            removeButton.setVisibility(visibility);
        }


        /**
         * Role 1 rows get the host badge and no buttons, role 2 rows get the manager badge, and
         * other roles get neither badge. Every branch sets both badges and both buttons, so a
         * recycled view never keeps the previous row's state. With currentRole 1, both buttons
         * show for non-hosts, and the change button reads "cancel" or "set to manager" by role.
         * Otherwise managers show no buttons and plain members show only remove.
         */
        private void applyRole(int currentRole) {
            //host
            if (member.member_role == 1) {
                managerView.setVisibility(View.GONE);
                hostView.setVisibility(View.VISIBLE);
                setButtonsVisibility(View.GONE);
            } else if (member.member_role == 2) { //admin
                managerView.setVisibility(View.VISIBLE);
                hostView.setVisibility(View.GONE);
                if (currentRole == 1) {
                    changeAdminButton.setText(context.getString(R.string.club_member_cancel_to_manager));
                    setButtonsVisibility(View.VISIBLE);
                } else {
                    setButtonsVisibility(View.GONE);
                }
            } else { //member
                managerView.setVisibility(View.GONE);
                hostView.setVisibility(View.GONE);
                if (currentRole == 1) {
                    changeAdminButton.setText(context.getString(R.string.club_member_set_to_manager));
                    setButtonsVisibility(View.VISIBLE);
                } else {
                    changeAdminButton.setVisibility(View.GONE);
                    removeButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Counts are compacted by CountFormatter and inserted into localized format strings. An
         * empty avatar falls back to the default drawable, and a missing nickname shows as empty
         * text.
         */
        void bind(ClubMember member, int dataPosition, int currentRole) {
            if (StringUtils.isEmpty(member.avatar)) {
                ImageLoaderHelper.getLoader().displayImage(R.drawable.icon_default_avatar, avatarView);
            } else {
                ImageLoaderHelper.getLoader().displayImage(member.avatar, avatarView);
            }

            postView.setText(String.format(Locale.getDefault(),
                    context.getString(R.string.club_member_total_post),
                    CountFormatter.formatCompact(member.total_post)));
            fansView.setText(String.format(Locale.getDefault(),
                    context.getString(R.string.club_member_total_fans),
                    CountFormatter.formatCompact(member.total_follower)));
            recordingsView.setText(String.format(Locale.getDefault(),
                    context.getString(R.string.club_member_total_recordings),
                    CountFormatter.formatCompact(member.total_recording)));

            nickNameView.setText(!StringUtils.isEmpty(member.nick_name) ? member.nick_name : "");
            // member must be stored before applyRole and updateButtonState run, because they read
            // this field rather than the parameter.
            this.member = member;
            this.position = dataPosition;

            applyRole(currentRole);
            updateButtonState();

        }

        @Override
        public void onClick(View v) {
            // Taps that AnimationHelper reports as double clicks are ignored.
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            switch (v.getId()) {

                case R.id.change_admin_button:
                    if (listener != null) {
                        // Toggles the role: a manager (2) is demoted to 3, and any other role is
                        // promoted to 2, so role 3 yields 2. Host rows never reach this point,
                        // because applyRole hides their buttons.
                        int newRole = member.member_role == 2 ? 3 : 2;
                        listener.onChangeRole(member, newRole, position);
                    }

                    break;
                case R.id.remove_member_button:
                    if (listener != null) {
                        listener.onRemove(member, position);
                    }
                    break;
            }

        }
    }
}
