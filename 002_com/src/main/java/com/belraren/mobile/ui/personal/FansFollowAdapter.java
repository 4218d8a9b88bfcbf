/*
 * Backs a fan or follow list in which each row shows a user's avatar, name, signature and a follow
 * button. LoadMoreAdapter builds the footer around the rows using getDataCount,
 * createDataViewHolder and bindDataViewHolder. Follow taps go out through OnFollowListener, and
 * updateFollowState writes the outcome back into the matching rows. pendingMarks maps user ids to
 * a numeric index string; a row whose user has an entry shows a mark, and tapping it opens the
 * video screen at that index and clears the entry.
 */
package com.belraren.mobile.ui.personal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.widgets.recycler.LoadMoreAdapter;
import com.belraren.shortvideo.R;

import app.util.NavigationUtils;
import app.util.RocketBadge;
import app.log.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FansFollowAdapter extends LoadMoreAdapter {

    private List<UserInfo> users = new ArrayList<>();
    private Context context;
    private OnFollowListener onFollowListener;
    private ImageOptions avatarOptions;

    private HashMap<String, String> pendingMarks = new HashMap<>();

    /**
     * Fixed per adapter: when true, rows show the rocket level and follow time; otherwise the time
     * view is hidden.
     */
    private boolean showTime;

    public FansFollowAdapter(Context context, boolean showTime) {
        super(context);
        this.context = context;
        this.showTime = showTime;
        avatarOptions = new ImageOptions();
        avatarOptions.setFailureResId(R.drawable.icon_default_avatar);
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(R.layout.item_fans_follow, parent, false));
    }

    @Override
    protected int getDataCount() {
        return users.size();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int index) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        UserInfo user = users.get(index);
        userViewHolder.bind(user, showTime);
    }

    public void setUsers(List<UserInfo> users, boolean createNew) {
        // An empty or missing list is ignored even when createNew is set, so the old rows stay.
        if (StringUtils.isEmpty(users)) {
            return;
        }
        // createNew replaces the rows; otherwise the users are appended.
        if (createNew) {
            this.users.clear();
        }
        this.users.addAll(users);
        notifyDataChanged();
    }

    public void setOnFollowListener(OnFollowListener listener) {
        onFollowListener = listener;
    }

    /**
     * Every row whose user_id matches uid is updated. A result for any other user leaves the
     * rows untouched.
     */
    public void updateFollowState(String uid, boolean follow) {
        for (int i = 0; i < getDataCount(); i++) {
            UserInfo user = users.get(i);
            if (user.user_id.equals(uid)) {
                user.followed = follow;
                // Rebinding re-enables the follow button, which was disabled on tap, and hides it
                // when followed is true.
                notifyItemChanged(i);
            }
        }
    }

    public void putPendingMarks(HashMap<String, String> marks) {
        // Existing ids are overwritten, and a full refresh rebinds the rows so the marks appear.
        pendingMarks.putAll(marks);
        notifyDataChanged();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView signView;
        private TextView followButton;
        private TextView followTimeView;
        private UserInfo user;
        private SimpleDraweeView rocketIcon;
        private ImageView newWorkMark;
        private String markedId;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_avatar);
            nameView = itemView.findViewById(R.id.user_name);
            signView = itemView.findViewById(R.id.user_sign);
            followButton = itemView.findViewById(R.id.follow_user);
            followTimeView = itemView.findViewById(R.id.follow_time);
            rocketIcon = itemView.findViewById(R.id.ic_rocket_level);
            newWorkMark = itemView.findViewById(R.id.new_work_mark);
        }

        /**
         * Requires markedId to be a decimal integer string, since Integer.parseInt throws
         * otherwise. The video source is keyed by this row's user id before the video screen
         * opens.
         */
        private void reportAndOpenSpace() {
            VideoDataSource.VideoDataSourceBuilder.create(15)
                    .setSourceKey(user.user_id)
                    .setPosition(1)
                    .setIndex(Integer.parseInt(markedId))
                    .apply();

            NavigationUtils.navigateToVideo(context);
        }

        /**
         * Holders are reused, so every listener, visibility and enabled state is set again on each
         * bind.
         */
        public void bind(UserInfo user, boolean showTime) {
            this.user = user;

            ImageLoaderHelper.getLoader().displayImage(user.avatar, avatarView, avatarOptions);
            nameView.setText(user.nick_name);
            signView.setText(user.signature);
            followButton.setVisibility(user.followed ? View.GONE : View.VISIBLE);

            itemView.setOnClickListener(v -> {
                // The mark is removed from pendingMarks as well as hidden, so a later rebind of
                // this row keeps it hidden.
                if (newWorkMark.getVisibility() == View.VISIBLE) {
                    reportAndOpenSpace();
                    pendingMarks.remove(this.user.user_id);
                    newWorkMark.setVisibility(View.GONE);
                } else {
                    NavigationUtils.navigateToPersonal(context, user.user_id);
                }
            });
            followButton.setEnabled(true);
            followButton.setOnClickListener(v -> {
                if (onFollowListener != null) {
                    // Stays disabled until updateFollowState rebinds the row. The request carries
                    // the opposite of the current follow state, and without a listener the tap
                    // does nothing.
                    followButton.setEnabled(false);
                    onFollowListener.onFollowChanged(user.user_id, !user.followed);
                }
            });
            if (showTime) {
                RocketBadge.setRocketLevel(user.rocket_icon, rocketIcon);
                followTimeView.setText(user.follow_time);
            } else {
                followTimeView.setVisibility(View.GONE);
            }
            // markedId is kept for reportAndOpenSpace, which reads it when the row is clicked.
            markedId = pendingMarks.get(user.user_id);
            if (markedId != null) {
                newWorkMark.setVisibility(View.VISIBLE);
            } else {
                newWorkMark.setVisibility(View.GONE);
            }
        }
    }

    public interface OnFollowListener {
        void onFollowChanged(String uid, boolean follow);
    }
}
