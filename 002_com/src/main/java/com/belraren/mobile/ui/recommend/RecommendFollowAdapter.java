/*
 * Binds a list of suggested users to RecyclerView rows. Each item's own viewType chooses between a
 * user card and a fixed-width "see more" cell. User cards forward avatar, follow and close taps to
 * the Listener. A close tap also removes the user here and notifies the removal before the
 * listener hears of it. The list given to setUsers is kept by reference, so removals change the
 * caller's list too.
 */
package com.belraren.mobile.ui.recommend;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.recommend.RecommendFollowInfo;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;

import java.util.List;

public class RecommendFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_USER = 0;
    public static final int TYPE_MORE = 1;

    public interface Listener {
        void onUserRemoved(int position, RecommendFollowInfo.User user);

        void onMoreClick();

        void onAvatarClick(int position, RecommendFollowInfo.User user);

        void onFollowClick(int position, RecommendFollowInfo.User user);
    }

    /**
     * Null means no items, and getItemCount then reports 0.
     */
    private List<RecommendFollowInfo.User> users;
    private Listener listener;

    public RecommendFollowAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MORE:
                return new MoreViewHolder(MoreViewHolder.createMoreView(parent.getContext()));
            case TYPE_USER:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recmd_follow_list, parent, false);
                return new UserViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof UserViewHolder) {
            bindUserHolder((UserViewHolder) viewHolder, position);
        } else if (viewHolder instanceof MoreViewHolder) {
            bindMoreHolder((MoreViewHolder) viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item declares its own row type, so TYPE_MORE entries sit in the same list as the
        // users.
        return users.get(position).viewType;
    }

    public void bindUserHolder(UserViewHolder holder, int position) {
        final RecommendFollowInfo.User user = users.get(position);
        ImageLoaderHelper.getLoader().displayImage(user.avatar, holder.avatarView);

        holder.nicknameView.setText(user.nick_name);
        holder.reasonView.setText(user.reason);
        holder.followButton.setSelected(user.followed);
        // The selected state and the label both follow the followed flag, so rebinding after the
        // flag changes updates the button.
        holder.followButton.setText(user.followed ? "已追蹤" : "追蹤");

        holder.closeButton.setOnClickListener(view -> removeUser(user));
        holder.avatarView.setOnClickListener(view -> {
            if (listener != null) {
                // The position is looked up at click time rather than captured at bind time,
                // because removals shift items without rebinding the remaining rows.
                int pos = users.indexOf(user);
                listener.onAvatarClick(pos, user);
            }
        });
        holder.followButton.setOnClickListener(view -> {
            if (listener != null) {
                int pos = users.indexOf(user);
                listener.onFollowClick(pos, user);
            }
        });
        // Margins depend on the item count, so they are recomputed on every bind.
        holder.updateMargins(position, getItemCount());
    }

    public void bindMoreHolder(MoreViewHolder holder, int position) {
        holder.textView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onMoreClick();
            }
        });
    }

    public void setUsers(List<RecommendFollowInfo.User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void removeUser(RecommendFollowInfo.User user) {
        // The index is taken before removal, since the user can no longer be found afterwards. A
        // user not in the list makes remove return false, and nothing is notified.
        int removePos = users.indexOf(user);
        if (users.remove(user)) {

            // Notifies after the list shrinks so the adapter's count already matches, and before
            // the listener so callers see the updated adapter.
            notifyItemRemoved(removePos);

            if (listener != null) {
                listener.onUserRemoved(removePos, user);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    static class MoreViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        /**
         * Builds the "see more" cell in code: centered 12.5 sp text, 100 dp wide and as tall as
         * the list.
         */
        public static View createMoreView(final Context context) {
            TextView moreButton = new TextView(context);
            moreButton.setText(R.string.see_more_users);
            moreButton.setTextSize(12.5f);
            moreButton.setTextColor(context.getResources().getColor(R.color.color_white_opacity_60));
            moreButton.setGravity(Gravity.CENTER);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    DensityUtils.dpToPx(100f, context),
                    RecyclerView.LayoutParams.MATCH_PARENT);
            moreButton.setLayoutParams(layoutParams);
            return moreButton;
        }
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nicknameView;
        public TextView reasonView;
        public Button followButton;
        public View closeButton;
        public int smallMargin;
        public int largeMargin;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_avatar);
            nicknameView = itemView.findViewById(R.id.txt_nickname);
            reasonView = itemView.findViewById(R.id.txt_reason);
            followButton = itemView.findViewById(R.id.btn_follow);
            closeButton = itemView.findViewById(R.id.btn_close);

            smallMargin = DensityUtils.dpToPx(5f, itemView.getContext());
            // The large margin is three times the small one, so 5 dp gives 15 dp.
            largeMargin = smallMargin * 3;
        }

        /**
         * The first item gets the large left margin and the last item the large right margin; a
         * middle item gets 5 dp on the left and none on the right. A single item gets large
         * margins on both sides, 15 dp each.
         */
        public void updateMargins(int position, int itemCount) {
            final int leftMargin = (position == 0 ? largeMargin : smallMargin);
            final int rightMargin = (position == itemCount - 1 ? largeMargin : 0);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = rightMargin;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
