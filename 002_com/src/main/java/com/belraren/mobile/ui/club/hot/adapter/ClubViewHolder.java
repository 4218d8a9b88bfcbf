/*
 * Fills one club row from a ClubItem: the cover shown twice, title, description, compact member
 * count, an optional type badge and an optional line naming followed users already in the club. A
 * tap that AnimationHelper does not flag as a double click first logs an analytics event chosen by
 * viewType. It then hands the club id to the ClubItemListener.
 */
package com.belraren.mobile.ui.club.hot.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.club.RecommendClub;
import com.belraren.mobile.ui.club.main.ClubType;
import com.belraren.mobile.ui.club.mine.ClubItem;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.CountFormatter;
import app.log.StringUtils;

import java.util.List;
import java.util.Locale;

public class ClubViewHolder extends RecyclerView.ViewHolder {
    /**
     * Limit on followee names in the text; from this count upward, names are shortened and the
     * full total is appended.
     */
    private static final int MAX_FOLLOWEES = 3;
    private final SimpleDraweeView backgroundImage;
    private final SimpleDraweeView coverImage;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView peopleNumberView;
    private final TextView followeeView;
    private final TextView clubTypeView;
    private final Context context;
    private final ClubItemListener itemListener;

    public ClubViewHolder(View itemView, Context context, ClubItemListener itemListener) {
        super(itemView);
        backgroundImage = itemView.findViewById(R.id.background);
        coverImage = itemView.findViewById(R.id.cover);
        titleView = itemView.findViewById(R.id.title);
        contentView = itemView.findViewById(R.id.content);
        peopleNumberView = itemView.findViewById(R.id.people_number);
        followeeView = itemView.findViewById(R.id.followee_in_club);
        clubTypeView = itemView.findViewById(R.id.club_type);
        this.context = context;
        this.itemListener = itemListener;
    }

    public void bind(ClubItem item) {
        ImageLoaderHelper.getLoader().displayImage(item.cover, backgroundImage, 10, 20);
        ImageLoaderHelper.getLoader().displayImage(item.cover, coverImage);
        titleView.setText(item.title);
        contentView.setText(item.description);
        // The member count goes through CountFormatter.formatCompact before filling the
        // club_hot_people_number template.
        peopleNumberView.setText(String.format(Locale.getDefault(), context.getString(R.string.club_hot_people_number), CountFormatter.formatCompact(item.memberCount)));
        bindClubType(item);

        // A null or empty followee list hides the line.
        if (!StringUtils.isEmpty(item.followees)) {
            followeeView.setText(buildFolloweeText(item.followees));
            followeeView.setVisibility(View.VISIBLE);
        } else {
            followeeView.setVisibility(View.GONE);
        }

        // The click listener is set again on every bind, so a recycled holder reports the item it
        // now shows.
        itemView.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            // Analytics are logged before the listener is told.
            reportItemClick(item.viewType, item.clubId);
            itemListener.onItemClick(item.clubId);
        });
    }

    private void bindClubType(ClubItem item) {
        // The badge is shown only when viewType is 17 and the type is not PUBLIC.
        if (item.viewType == 17 && item.type != ClubType.PUBLIC) { // 只在 "我的俱乐部" 展示非公开俱乐部
            if (item.type == ClubType.NON_PUBLIC) {
                clubTypeView.setText(R.string.club_type_non_public_text);
                clubTypeView.setBackgroundResource(R.drawable.shape_non_public_club_bg);
            } else if (item.type == ClubType.PRIVATE) {
                clubTypeView.setText(R.string.club_type_private_text);
                clubTypeView.setBackgroundResource(R.drawable.shape_private_club_bg);
            }
            clubTypeView.setVisibility(View.VISIBLE);
        } else {
            clubTypeView.setVisibility(View.GONE);
        }
    }

    private String buildFolloweeText(List<RecommendClub.Followee> followees) {
        StringBuilder builder = new StringBuilder();
        // With two followees A and B the text is "A、B" plus club_chat_message_status_accepted.
        // With five, three names each pass through StringUtils.ellipsize with 6, and then
        // followee_already_in_club is formatted with 5.
        int followeeCount = Math.min(followees.size(), MAX_FOLLOWEES);
        for (int i = 1; i <= followeeCount; i++) {
            // Exactly three followees take the shortened branch, the same as more than three.
            if (followeeCount < MAX_FOLLOWEES) {
                builder.append(followees.get(i - 1).nickname);
            } else {
                builder.append(StringUtils.ellipsize(followees.get(i - 1).nickname, 6));
            }

            // The separator goes between names only, never after the last one.
            if (i != followeeCount) {
                builder.append("\u3001");
            }
        }
        if (followeeCount < MAX_FOLLOWEES) {
            builder.append(context.getString(R.string.club_chat_message_status_accepted));
        } else {
            // The total shown is the full list size, not the number of names printed.
            builder.append(context.getString(R.string.followee_already_in_club, followees.size()));
        }
        return builder.toString();
    }

    // 16: 推荐俱乐部; 15、17: 我的俱乐部
    private void reportItemClick(int viewType, String clubId) {
        Bundle bundle = new Bundle();
        bundle.putString("clubid", clubId);
        // viewType 16 logs club_recommend_item_click, 15 or 17 logs club_my_own_item_click, and
        // any other value logs nothing.
        if (viewType == 16) {
            AppAnalytics.logEvent("club_recommend_item_click", bundle);
        } else if (viewType == 17 || viewType == 15) {
            AppAnalytics.logEvent("club_my_own_item_click", bundle);
        }
    }
}
