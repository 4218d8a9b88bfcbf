/*
 * Backs a load-more RecyclerView with a list of blacklisted club members, appended page by page
 * through addUsers. Each row shows the user's avatar, follower and recording counts, nickname, and
 * a memo built from the creation time and creator name. Tapping remove hands the bound user and
 * its adapter position to RemoveListener. The caller then flags the row with setProcessing, which
 * bind renders as a visible progress bar and a disabled button, and finally drops it with
 * removeUser. Both of those look rows up by user_id rather than by position, so positions that
 * shifted after earlier removals do not matter.
 */
package com.belraren.mobile.ui.club.blacklist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.defines.SafeClickListener;
import com.belraren.mobile.model.club.BlackListUser;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;
import com.belraren.shortvideo.R;

import app.log.DateUtils;
import app.log.StringUtils;
import app.util.CountFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlackListAdapter extends LoadMoreAdapter {
    /**
     * Backing list; getDataCount reports its size, so data rows occupy positions 0 to size-1.
     */
    private final ArrayList<BlackListUser> blackList = new ArrayList<>();
    private final RemoveListener listener;

    public interface RemoveListener {
        void onRemove(BlackListUser user, int position);
    }

    public BlackListAdapter(Context context, RemoveListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onLoadingHolderCreated(FooterViewHolder holder) {
        holder.showLoading();
    }

    /**
     * Linear search by user_id that removes only the first match; an unknown id changes nothing.
     * The break is needed because remove shifts the later indices down.
     */
    public void removeUser(String user_id) {
        for (int i = 0; i < blackList.size(); ++i) {
            if (blackList.get(i).user_id.equals(user_id)) {
                blackList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_member_black_list, parent, false);
        return new BlackListViewHolder(view, parent.getContext(), listener);
    }

    @Override
    protected int getDataCount() {
        return blackList.size();
    }

    /**
     * Appends without de-duplication, and returns early when StringUtils.isEmpty reports no users.
     * notifyDataSetChanged rebinds every row rather than only the new range.
     */
    public void addUsers(List<BlackListUser> users) {
        if (StringUtils.isEmpty(users)) return;
        blackList.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BlackListViewHolder) holder).bind(blackList.get(position));
    }

    /**
     * Mutates the shared model object in place, then notifies that index so bind runs again and
     * reads the new isProcessing value. Only the first row with a matching id is touched.
     */
    public void setProcessing(String user_id, boolean isProcessing) {
        for (int i = 0; i < blackList.size(); ++i) {
            BlackListUser user = blackList.get(i);
            if (user.user_id.equals(user_id)) {
                user.isProcessing = isProcessing;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Caches the row's view lookups once per holder. user holds the currently bound item so the
     * click handler reads whatever this recycled holder shows now.
     */
    static class BlackListViewHolder extends RecyclerView.ViewHolder {
        final TextView recordingsView;
        final TextView followersView;
        final SimpleDraweeView avatarView;
        final TextView nickNameView;
        final TextView memoView;
        final TextView removeButton;
        final ProgressBar progressBar;
        final Context context;
        final RemoveListener listener;
        BlackListUser user;

        BlackListViewHolder(View itemView, Context context, RemoveListener listener) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_avatar);
            nickNameView = itemView.findViewById(R.id.nick_name_text_view);
            recordingsView = itemView.findViewById(R.id.total_recordings_text_view);
            followersView = itemView.findViewById(R.id.total_followers_text_view);
            memoView = itemView.findViewById(R.id.memo_text_view);
            removeButton = itemView.findViewById(R.id.remove_button);
            progressBar = itemView.findViewById(R.id.progress_bar);
            this.context = context;
            this.listener = listener;
        }

        /**
         * The memo string resource receives two arguments, the formatted create_time and
         * creator_name, in that order.
         */
        private void bindMemo(BlackListUser user) {
            String memo = String.format(
                    Locale.getDefault(),
                    context.getString(R.string.club_member_black_list_memo),
                    DateUtils.formatDateTime(user.create_time),
                    user.creator_name
            );
            memoView.setText(memo);
        }

        void bind(BlackListUser user) {
            if (StringUtils.isEmpty(user.avatar)) {
                ImageLoaderHelper.getLoader().displayImage(R.drawable.icon_default_avatar, avatarView);
            } else {
                ImageLoaderHelper.getLoader().displayImage(user.avatar, avatarView);
            }
            // Counts go through CountFormatter.formatCompact before being inserted into the
            // localized templates.
            followersView.setText(String.format(
                    Locale.getDefault(),
                    context.getString(R.string.club_member_total_fans),
                    CountFormatter.formatCompact(user.total_follower)
            ));
            recordingsView.setText(String.format(
                    Locale.getDefault(),
                    context.getString(R.string.club_member_total_recordings),
                    CountFormatter.formatCompact(user.total_recording)
            ));
            // A missing nickname is set to an empty string so a recycled row does not keep the
            // previous user's name.
            nickNameView.setText(StringUtils.isEmpty(user.nick_name) ? "" : user.nick_name);
            bindMemo(user);

            this.user = user;
            // The listener is replaced on every bind. getAdapterPosition is read at click time and
            // can be RecyclerView.NO_POSITION (-1) while the row is being removed or laid out.
            removeButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(@org.jetbrains.annotations.NotNull View v) {
                    if (listener != null) {
                        listener.onRemove(BlackListViewHolder.this.user, BlackListViewHolder.this.getAdapterPosition());
                    }
                }
            });

            // Both branches set visibility and enabled state, because a recycled holder would
            // otherwise keep the previous row's state.
            if (this.user.isProcessing) {
                progressBar.setVisibility(View.VISIBLE);
                removeButton.setEnabled(false);
            } else {
                progressBar.setVisibility(View.GONE);
                removeButton.setEnabled(true);
            }
        }
    }
}
