/*
 * Flattens recent contacts and followees into one display list, tagging each entry's viewType as
 * either a header or a row.
 */
package com.belraren.mobile.model.friends;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsInfo {

    public List<Follower>   recent_contact;
    public FollowerInfo     followee_info;

    /**
     * Recent contacts get a type 0 header first. Followees get a type 2 header only when
     * needHeader is set. Every real entry is tagged 1 in place, which changes the source objects.
     * With two contacts, three followees and headers on, the result holds seven items.
     */
    public List<Follower> convertFriendsList(boolean needHeader) {
        final List<Follower> list = new ArrayList<>();
        if (!StringUtils.isEmpty(recent_contact)) {
            Follower item = new Follower();
            item.viewType = 0;     // 0 is 展示最近聊天  header type
            list.add(item);

            for (Follower recentChat : recent_contact) {
                recentChat.viewType = 1;
                list.add(recentChat);
            }
        }
        if (followee_info != null && !StringUtils.isEmpty(followee_info.followees)) {
            if (needHeader) {
                Follower follower = new Follower();
                follower.viewType = 2;  // followees header type
                list.add(follower);
            }
            for (Follower follower : followee_info.followees) {
                follower.viewType = 1;  //   0 and 2 is reserved for header.
                list.add(follower);
            }
        }

       return list;
    }
}
