/*
 * Decides whether the current user may manage a story item, using the role and owner id set
 * through configure. Until configure runs, the role is -1, so every check returns false. Items
 * with no user or an empty user id are refused before the role is consulted.
 */
package com.belraren.mobile.ui.wall.view;

import app.log.StringUtils;

import com.belraren.mobile.model.club.ClubMemberRole;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.wall.playback.story.StoryDetail;

/**
 * check whether user deserves for more actions
 */
public class WallPermissionChecker {

    private String ownerId;
    @ClubMemberRole
    private int role = -1;

    public boolean canManage(StoryDetail item) {
        UserInfo user = item.getUser();
        if (user == null) {
            return false;
        }
        String userId = user.user_id;
        if (StringUtils.isEmpty(userId)) {
            return false;
        }
        return hasRole(userId);
    }

    /**
     * Roles 1 and 2 may manage any item. Role 3 may manage only items whose user id equals the
     * configured owner id. Any other role may manage none.
     */
    private boolean hasRole(String userId) {
        switch (role) {
            case 1:
            case 2:
                return true;
            case 3:
                if (StringUtils.isEmpty(ownerId) || StringUtils.isEmpty(userId)) {
                    return false;
                }
                return ownerId.equals(userId);
            default:
                return false;
        }
    }

    public void configure(String ownerId, @ClubMemberRole int clubRole) {
        this.ownerId = ownerId;
        this.role = clubRole;
    }
}
