/*
 * Flattens three kinds of server club payload into one list row for MineClubAdapter. Each
 * constructor copies the shared fields and sets viewType to the adapter constant for its source.
 * The adapter uses that value to pick ClubViewHolder and to cast the row back to ClubItem when it
 * binds it.
 */
package com.belraren.mobile.ui.club.mine;

import com.belraren.mobile.model.club.HotClub;
import com.belraren.mobile.model.club.MyClubInfo;
import com.belraren.mobile.model.club.RecommendClub;
import com.belraren.mobile.ui.club.mine.adapter.MineClubAdapter;
import com.belraren.mobile.ui.recommend.ViewTypeInfo;

import java.util.List;

public class ClubItem extends ViewTypeInfo {
    public String clubId;
    public String title;
    public String cover;
    public int memberCount;
    public String description;
    /**
     * Set only from MyClubInfo content; rows from the other two sources keep the default 0.
     */
    public int type;
    /**
     * Filled only by the recommended-club constructor; the payload's list reference is assigned,
     * not copied.
     */
    public List<RecommendClub.Followee> followees;
    public boolean selected;

    public ClubItem(RecommendClub.Content content) {
        super();
        viewType = MineClubAdapter.RECOMMEND_CLUB_TYPE;
        clubId = content.club_id;
        title = content.title;
        cover = content.cover;
        memberCount = content.member_count;
        description = content.description;
        followees = content.followees;
    }

    public ClubItem(MyClubInfo.Content content) {
        super();
        viewType = MineClubAdapter.MY_CLUB_TYPE;
        clubId = content.club_id;
        title = content.title;
        cover = content.cover;
        memberCount = content.member_count;
        description = content.description;
        type = content.type;
    }

    public ClubItem(HotClub.Content content) {
        super();
        viewType = MineClubAdapter.HOT_CLUB_TYPE;
        clubId = content.club_id;
        title = content.title;
        cover = content.cover;
        memberCount = content.member_count;
        description = content.description;
    }
}
