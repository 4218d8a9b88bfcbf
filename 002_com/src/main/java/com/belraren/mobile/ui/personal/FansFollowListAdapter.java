/*
 * Shows a list of users, each row with an avatar, an "@" nickname, a signature and a follow button
 * that is hidden once the user is followed. Tapping a row or its follow button records the row in
 * selectedPosition. A row tap opens that user's profile, and a follow tap reports the wanted state
 * through OnFollowListener. updateFollowState later applies a result only to the recorded row, and
 * only when its user_id matches. setItems either appends or replaces rows.
 */
package com.belraren.mobile.ui.personal;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import app.log.StringUtils;
import com.belraren.mobile.model.personal.UserInfo;
import app.util.NavigationUtils;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FansFollowListAdapter extends LoadMoreAdapter {
    private List<UserInfo> items = new ArrayList<>();
    private Context context;
    private ImageOptions avatarOptions;
    private OnFollowListener followListener;
    /**
     * -1 means no row has been chosen. A tap sets it from getAdapterPosition, which is
     * RecyclerView.NO_POSITION (-1) for a detached row, and the bounds check in updateFollowState
     * covers that value.
     */
    private int selectedPosition = -1;

    public FansFollowListAdapter(Context context) {
        super(context);
        this.context = context;
        avatarOptions = new ImageOptions();
        avatarOptions.setPlaceholderResId(R.drawable.icon_personal_def_avatar);
    }

    /**
     * A null or empty list is ignored even when isReload is true, so a reload that returns nothing
     * keeps the old rows.
     */
    public void setItems(List<UserInfo> items, boolean isReload) {
        if (!StringUtils.isEmpty((Collection<?>) items)) {
            if (isReload) {
                this.items.clear();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnFollowListener(OnFollowListener listener) {
        followListener = listener;
    }

    /**
     * Only the last tapped row is checked. The uid comparison stops an update from reaching a
     * different user if the rows shifted after the tap, and on a mismatch nothing changes.
     */
    public void updateFollowState(final String uid, boolean followed) {
        if (selectedPosition >= 0 && selectedPosition < getDataCount()) {
            final UserInfo userInfo = items.get(selectedPosition);
            if ((userInfo.user_id).equals(uid)) {
                userInfo.followed = followed;
                notifyItemChanged(selectedPosition);
            }
        }
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new FFViewHolder(inflater.inflate(R.layout.item_fans_follow, parent, false));
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FFViewHolder) holder).bind(items.get(position));
    }

    public class FFViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
        TextView sign;
        TextView followButton;

        public FFViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_avatar);
            name = itemView.findViewById(R.id.user_name);
            sign = itemView.findViewById(R.id.user_sign);
            followButton = itemView.findViewById(R.id.follow_user);
        }

        /**
         * Runs on every rebind, so it re-enables the button and replaces both click listeners,
         * which capture this row's current UserInfo.
         */
        public void bind(UserInfo userInfo) {
            ImageLoaderHelper.getInstance().loadImage(userInfo.avatar, avatar, avatarOptions);
            name.setText("@" + userInfo.nick_name);
            sign.setText(userInfo.signature);
            // The button shows only for unfollowed users, so a tap normally sends follow = true.
            followButton.setVisibility(userInfo.followed ? View.GONE : View.VISIBLE);
            itemView.setOnClickListener(v -> {
                // Records the row so that a later updateFollowState call can target it.
                selectedPosition = getAdapterPosition();
                NavigationUtils.openUserProfile(context, userInfo.user_id);
            });

            followButton.setEnabled(true);
            followButton.setOnClickListener(v -> {
                if (followListener != null) {
                    // Disabled against repeat taps until the row is rebound, for example through
                    // notifyItemChanged.
                    followButton.setEnabled(false);
                    selectedPosition = getAdapterPosition();
                    followListener.onFollowChanged(userInfo.user_id, !userInfo.followed);
                }
            });
        }
    }

    public interface OnFollowListener {
        /**
         * Receives the user id and the requested new follow state, which is the inverse of the
         * current one.
         */
        void onFollowChanged(String uid, boolean follow);
    }
}
